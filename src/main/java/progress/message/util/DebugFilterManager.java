package progress.message.util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Per debug name, the values of its [a,b] filter. A text passes a name's filter when the name
 * has none, or when the text holds one of its values.
 */
public class DebugFilterManager
{
    private static final DebugFilterManager s_instance = new DebugFilterManager();

    private Hashtable<String, List<String>> m_filters = new Hashtable<String, List<String>>();

    public static DebugFilterManager getInstance()
    {
        return s_instance;
    }

    public void resetFilterValues(String name)
    {
        m_filters.remove(name);
    }

    /**
     * Adds the comma-separated values of a "[a,b]" filter to the name's filter.
     */
    public void parseFilterValue(String name, String filter)
    {
        String inner = filter;
        if (inner.startsWith("["))
            inner = inner.substring(1);
        int end = inner.indexOf(']');
        if (end != -1)
            inner = inner.substring(0, end);
        List<String> values = m_filters.get(name);
        if (values == null)
        {
            values = new ArrayList<String>();
            m_filters.put(name, values);
        }
        StringTokenizer st = new StringTokenizer(inner, ",");
        while (st.hasMoreTokens())
        {
            String v = st.nextToken().trim();
            if (v.length() > 0)
                values.add(v);
        }
    }

    public boolean passes(String name, String text)
    {
        List<String> values = m_filters.get(name);
        if (values == null || values.isEmpty())
            return true;
        for (String v : values)
        {
            if (text.indexOf(v) != -1)
                return true;
        }
        return false;
    }
}
