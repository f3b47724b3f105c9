package progress.message.zclient;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The Sender of a Connection: writes the queued envelopes as frames, in order, holding back those
 * whose priority is below the minimum send priority. A synchronous kill sends what is queued
 * first.
 */
class ConnectionSender extends Sender
{
    private Connection m_con;
    private LinkedList m_queue = new LinkedList();
    private int m_minSendPriority = 0;
    private Object m_writeLock = new Object();

    ConnectionSender(Connection con, OutputStream out) throws IOException
    {
        super(con);
        m_con = con;
        m_out = out;
        // kill() wakes the waiters on this object and notifySender() those on m_enqueuedLock;
        // one lock serves both.
        m_enqueuedLock = this;
    }

    void enqueue(Envelope env)
    {
        synchronized (m_enqueuedLock)
        {
            m_queue.addLast(env);
        }
        notifySender();
    }

    public void setMinSendPriority(int minPriority, int currentMsgPri)
    {
        synchronized (m_enqueuedLock)
        {
            m_minSendPriority = minPriority;
        }
        notifySender();
    }

    /**
     * Switches the output stream to the stream version the broker named, between two frames.
     */
    void setupSegmentedStream(byte version, byte flags) throws IOException
    {
        synchronized (m_writeLock)
        {
            m_out = m_con.setupSegmentedStream(m_out, version, flags);
        }
    }

    public void threadMain() throws Exception
    {
        try
        {
            while (true)
            {
                Envelope env;
                boolean more;
                synchronized (m_enqueuedLock)
                {
                    while ((env = take()) == null)
                    {
                        if (m_syncKill || isShuttingDown())
                            return;
                        m_msgEnqueued = false;
                        m_enqueuedLock.wait();
                    }
                    more = hasSendable();
                }
                synchronized (m_writeLock)
                {
                    env.writeTo(new DataOutputStream(m_out));
                    // Frames queued meanwhile go out with the same flush.
                    if (!more)
                        m_out.flush();
                }
                m_con.printFrame("sent", env);
            }
        }
        catch (InterruptedException e)
        {
        }
        catch (IOException e)
        {
            // The socket is gone; the listener reports the lost connection.
            if (DEBUG) debug("write failed: " + e);
        }
    }

    private Envelope take()
    {
        for (Iterator it = m_queue.iterator(); it.hasNext();)
        {
            Envelope env = (Envelope) it.next();
            if (env.getLabel().getPriority() >= m_minSendPriority)
            {
                it.remove();
                return env;
            }
        }
        return null;
    }

    private boolean hasSendable()
    {
        for (Iterator it = m_queue.iterator(); it.hasNext();)
            if (((Envelope) it.next()).getLabel().getPriority() >= m_minSendPriority)
                return true;
        return false;
    }
}
