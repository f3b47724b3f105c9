package progress.message.zclient;

/**
 * An ordered table of weighted connection URLs.
 */
public class WeightedConnectionTable
{
    public static final long INITIAL_WEIGHT = 1;
    public static final long RECONNECT_WEIGHT = 1;
    public static final long STANDBY_RECONNECT_WEIGHT = 1;
    public static final long CONNECTED_WEIGHT = 1;

    public void loadInitialItems(String item, long weight)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void loadInitialItems(String[] items, long weight)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void loadInitialItems(String[] items, int startHost, long weight)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public WeightedItem updateItem(String item, long weight)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void clear()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public long totalWeight()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public String dump()
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
