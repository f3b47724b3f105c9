package progress.message.zclient;

import java.util.LinkedList;
import java.util.Vector;

/**
 * Queues a session's incoming messages and hands them on, one work item at a time.
 */
public class MessageHandler implements IMessageHandler
{
    private Session m_session;
    private String m_name;
    private LinkedList m_queue = new LinkedList();

    public MessageHandler(Session session, String name)
    {
        m_session = session;
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }

    public Object getMessageQueue()
    {
        return m_queue;
    }

    /**
     * Waits for a queued message while there is none or the connection is stopped, then hands
     * it to each subscriber of the session whose pattern matches its subject (each a copy of its
     * own).
     */
    public void doNextWorkItem(int id) throws InterruptedException
    {
        Envelope env;
        synchronized (m_queue)
        {
            while (m_queue.isEmpty() || !m_session.getConnection().isStarted())
                m_queue.wait();
            env = (Envelope) m_queue.removeFirst();
        }
        Vector targets = m_session.match(env.getSubject());
        for (int i = 0; i < targets.size(); i++)
        {
            Object target = targets.elementAt(i);
            if (target instanceof IMessageHandler)
                ((IMessageHandler) target).handleMessage(m_session, i == targets.size() - 1 ? env : (Envelope) env.deepClone());
        }
    }

    public void handleMessage(Session s, Envelope env)
    {
        synchronized (m_queue)
        {
            m_queue.addLast(env);
            m_queue.notifyAll();
        }
    }

    /** Wakes the delivery thread, after the connection has started. */
    void wake()
    {
        synchronized (m_queue)
        {
            m_queue.notifyAll();
        }
    }
}
