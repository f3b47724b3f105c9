package progress.message.zclient;

/**
 * A class named in DEBUG_CALLBACK for a thread's name; the thread calls it at its callback points.
 */
public interface IDebugCallback
{
    void callback(String source, int id, Object[] args);
}
