/*
 * Runs a subclass's threadMain as the thread body and logs any throwable it ends with, unless
 * shutdown was called first. Debug state is fixed at construction from the thread name: DEBUG
 * needs global debugging on and nonzero flags, and CALLBACK needs a registered callback class.
 * shutdown sets the volatile flag before it interrupts, so a failure that the interrupt causes is
 * not logged.
 */
package progress.message.zclient;

import progress.message.util.DebugFilterManager;
import progress.message.util.DebugState;

/**
 * A thread with debug tracing switched on per name through DebugState, an optional debug
 * callback, and a shutdown flag.
 */
public abstract class DebugThread extends Thread
{
    public int debugFlags;
    protected boolean DEBUG;
    protected boolean CALLBACK;
    private String m_debugName;
    private volatile boolean m_shuttingDown;

    public DebugThread(String name)
    {
        super(name);
        m_debugName = DebugState.getFirstToken(name);
        debugFlags = DebugState.getDiagnosticFlags(name);
        DEBUG = DebugState.GLOBAL_DEBUG_ON && debugFlags != 0;
        CALLBACK = DebugState.getCallback(name) != null;
    }

    public abstract void threadMain() throws Exception;

    public void run()
    {
        try
        {
            threadMain();
        }
        catch (Throwable t)
        {
            if (!m_shuttingDown)
                SessionConfig.logMessage(getName() + " ended with an exception:", t, SessionConfig.SEVERE);
        }
    }

    public boolean isShuttingDown()
    {
        return m_shuttingDown;
    }

    public void shutdown()
    {
        m_shuttingDown = true;
        interrupt();
    }

    public void debug(String text)
    {
        if (DebugFilterManager.getInstance().passes(m_debugName, text))
            SessionConfig.logln(m_debugName + ": " + text);
    }

    /**
     * Calls the callback class registered for this thread's name.
     */
    public void callback(String source, int id, Object[] args)
    {
        String className = DebugState.getCallback(getName());
        if (className == null)
            return;
        try
        {
            // A new instance is made on every call. A missing class, a failed instantiation or a
            // class that is not an IDebugCallback is logged as a warning and never thrown.
            IDebugCallback cb = (IDebugCallback) Class.forName(className).newInstance();
            cb.callback(source, id, args);
        }
        catch (Exception e)
        {
            SessionConfig.logMessage("Debug callback " + className + " failed:", e, SessionConfig.WARNING);
        }
    }
}
