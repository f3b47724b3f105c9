package progress.message.zclient;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An ordered table of weighted connection URLs. A ContinuousWeightedItemIterator returns each URL
 * as many times in a row as its weight, so a URL of weight 0 is not tried.
 */
public class WeightedConnectionTable
{
    /** The URLs a connection is first given. */
    public static final long INITIAL_WEIGHT = 1;
    /** The broker's other URLs, known after a connect. */
    public static final long RECONNECT_WEIGHT = 1;
    /** The standby broker's URLs. */
    public static final long STANDBY_RECONNECT_WEIGHT = 1;
    /**
     * The URL connected to. At 1, a reconnect to a lone broker makes one try per pass, so its
     * pauses grow by a step each try.
     */
    public static final long CONNECTED_WEIGHT = 1;

    private final List<WeightedItem> m_items = new ArrayList<WeightedItem>();

    /**
     * Replaces the table's items with the one URL.
     */
    public void loadInitialItems(String item, long weight)
    {
        loadInitialItems(new String[] { item }, 0, weight);
    }

    /**
     * Replaces the table's items with the URLs, in their order.
     */
    public void loadInitialItems(String[] items, long weight)
    {
        loadInitialItems(items, 0, weight);
    }

    /**
     * Replaces the table's items with the URLs, rotated to start at items[startHost] (taken
     * modulo the length).
     */
    public synchronized void loadInitialItems(String[] items, int startHost, long weight)
    {
        clear();
        for (int i = 0; i < items.length; i++)
            updateItem(items[(i + Math.floorMod(startHost, items.length)) % items.length], weight);
    }

    /**
     * Sets the weight of the URL's item, adding the item at the end when the URL is new.
     *
     * @return the URL's item in the table
     */
    public synchronized WeightedItem updateItem(String item, long weight)
    {
        for (WeightedItem wi : m_items)
        {
            if (Objects.equals(wi.getItem(), item))
            {
                wi.setWeight(weight);
                return wi;
            }
        }
        WeightedItem wi = new WeightedItem(item, weight);
        m_items.add(wi);
        return wi;
    }

    public synchronized void clear()
    {
        m_items.clear();
    }

    /**
     * The sum of the weights: the tries in one full pass over the table.
     */
    public synchronized long totalWeight()
    {
        long total = 0;
        for (WeightedItem wi : m_items)
            total += wi.getWeight();
        return total;
    }

    /**
     * One line per item: URL, weight and secondary weight (the times tried, -1 when not counted).
     */
    public synchronized String dump()
    {
        StringBuilder sb = new StringBuilder("WeightedConnectionTable, total weight ").append(totalWeight());
        for (WeightedItem wi : m_items)
            sb.append("\n  ").append(wi.getItem()).append(" weight=").append(wi.getWeight())
              .append(" secondary=").append(wi.getSecondaryWeight());
        return sb.toString();
    }

    /**
     * The item at index, for the iterator; callers hold the table's lock.
     */
    WeightedItem itemAt(int index)
    {
        return m_items.get(index);
    }

    int size()
    {
        return m_items.size();
    }
}
