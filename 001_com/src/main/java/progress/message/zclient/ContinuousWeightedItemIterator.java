package progress.message.zclient;

import java.util.Iterator;

/**
 * Cycles through a table's items for ever, each as many times in a row as its weight.
 */
public class ContinuousWeightedItemIterator implements Iterator
{
    public ContinuousWeightedItemIterator(WeightedConnectionTable table)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public boolean hasNext()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public Object next()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void remove()
    {
        throw new UnsupportedOperationException();
    }
}
