package progress.message.zclient;

import progress.message.util.DebugFilterManager;
import progress.message.util.DebugState;

/**
 * Debug tracing for an object, switched on per name through DebugState.
 */
public class DebugObject
{
    public int debugFlags;
    protected boolean DEBUG;
    private String m_debugName;

    public DebugObject(String name)
    {
        m_debugName = DebugState.getFirstToken(name);
        debugFlags = DebugState.getDiagnosticFlags(name);
        DEBUG = DebugState.GLOBAL_DEBUG_ON && debugFlags != 0;
    }

    public boolean getDebug()
    {
        return DEBUG;
    }

    /**
     * Prints "name: text" when the name's filter lets the text through.
     */
    public void debug(String text)
    {
        if (DebugFilterManager.getInstance().passes(m_debugName, text))
            SessionConfig.logln(m_debugName + ": " + text);
    }
}
