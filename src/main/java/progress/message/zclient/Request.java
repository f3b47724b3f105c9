package progress.message.zclient;

/**
 * A job that takes one reply, waited for with a timeout.
 */
public class Request extends Job
{
    private Envelope m_reply;
    private boolean m_done;

    public Request(long trackingNumber)
    {
        super(trackingNumber);
    }

    /**
     * Hands over the reply and wakes the waiter. A null reply ends the wait without one (the
     * connection was lost).
     */
    public synchronized void setReply(Envelope reply)
    {
        m_reply = reply;
        m_done = true;
        notifyAll();
    }

    /**
     * Returns the reply, or null when none came within timeout milliseconds.
     */
    public synchronized Envelope waitForReply(long timeout) throws InterruptedException
    {
        long end = System.currentTimeMillis() + timeout;
        long left = timeout;
        while (!m_done && left > 0)
        {
            wait(left);
            left = end - System.currentTimeMillis();
        }
        return m_reply;
    }
}
