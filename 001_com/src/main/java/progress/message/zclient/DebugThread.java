package progress.message.zclient;

/**
 * A thread with debug tracing switched on per name through DebugState, an optional debug
 * callback, and a shutdown flag.
 */
public abstract class DebugThread extends Thread
{
    public int debugFlags;
    protected boolean DEBUG;
    protected boolean CALLBACK;
    private volatile boolean m_shuttingDown;

    public DebugThread(String name)
    {
        super(name);
        throw new UnsupportedOperationException("placeholder");
    }

    public abstract void threadMain() throws Exception;

    public void run()
    {
        throw new UnsupportedOperationException("placeholder");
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
        throw new UnsupportedOperationException("placeholder");
    }

    public void callback(String source, int id, Object[] args)
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
