package progress.message.zclient;

/**
 * Debug tracing for an object, switched on per name through DebugState.
 */
public class DebugObject
{
    public int debugFlags;
    protected boolean DEBUG;
    protected String m_debugName;

    public DebugObject(String name)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public boolean getDebug()
    {
        return DEBUG;
    }

    public void debug(String text)
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
