/*
 * Gathers match objects into one Vector, dropping any already present by equals; getResults
 * returns that same Vector, not a copy.
 */
package progress.message.zclient;

import java.util.Vector;

/**
 * Collects, without repeats, the match objects found for one subject.
 */
public class SearchResults
{
    private Vector m_results = new Vector();

    /**
     * subject is not used, and a null Vector adds nothing.
     */
    public void addLocalObjects(ISubject subject, Vector objects)
    {
        if (objects == null)
            return;
        for (int i = 0; i < objects.size(); i++)
        {
            Object o = objects.elementAt(i);
            if (!m_results.contains(o))
                m_results.addElement(o);
        }
    }

    public Vector getResults()
    {
        return m_results;
    }
}
