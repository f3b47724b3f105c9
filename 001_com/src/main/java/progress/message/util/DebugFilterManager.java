package progress.message.util;

/**
 * Per debug name, the values of its [a,b] filter.
 */
public class DebugFilterManager
{
    private static final DebugFilterManager s_instance = new DebugFilterManager();

    public static DebugFilterManager getInstance()
    {
        return s_instance;
    }

    public void resetFilterValues(String name)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void parseFilterValue(String name, String filter)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public boolean passes(String name, String text)
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
