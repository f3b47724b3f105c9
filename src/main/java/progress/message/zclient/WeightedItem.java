package progress.message.zclient;

/**
 * An item of a WeightedConnectionTable: a URL with its weight (tries in a row per pass) and its
 * secondary weight (the times an iterator has returned it; -1 keeps it from being counted).
 */
public class WeightedItem
{
    private Object m_item;
    private long m_weight;
    private long m_secondaryWeight;

    public WeightedItem(Object item, long weight)
    {
        m_item = item;
        m_weight = weight;
    }

    public Object getItem()
    {
        return m_item;
    }

    public long getWeight()
    {
        return m_weight;
    }

    public void setWeight(long weight)
    {
        m_weight = weight;
    }

    public long getSecondaryWeight()
    {
        return m_secondaryWeight;
    }

    public void setSecondaryWeight(long secondaryWeight)
    {
        m_secondaryWeight = secondaryWeight;
    }
}
