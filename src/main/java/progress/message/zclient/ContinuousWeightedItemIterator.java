package progress.message.zclient;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Cycles through a table's items for ever, returning each as many times in a row as its weight,
 * so one full pass is totalWeight() calls; items of weight 0 are passed over. It follows the
 * live table. Each item returned counts one visit in its secondary weight, unless that is -1.
 */
public class ContinuousWeightedItemIterator implements Iterator
{
    private final WeightedConnectionTable m_table;
    /** The index of the item last returned, -1 before the first. */
    private int m_index = -1;
    /** How many times in a row that item has been returned. */
    private long m_returned;

    public ContinuousWeightedItemIterator(WeightedConnectionTable table)
    {
        m_table = table;
    }

    /**
     * True while any item has a weight.
     */
    public boolean hasNext()
    {
        return m_table.totalWeight() > 0;
    }

    public Object next()
    {
        synchronized (m_table)
        {
            if (!hasNext())
                throw new NoSuchElementException("No weighted items");
            WeightedItem current = m_index >= 0 && m_index < m_table.size() ? m_table.itemAt(m_index) : null;
            while (current == null || m_returned >= current.getWeight())
            {
                m_index = (m_index + 1) % m_table.size();
                current = m_table.itemAt(m_index);
                m_returned = 0;
            }
            m_returned++;
            if (current.getSecondaryWeight() != -1)
                current.setSecondaryWeight(current.getSecondaryWeight() + 1);
            return current;
        }
    }
}
