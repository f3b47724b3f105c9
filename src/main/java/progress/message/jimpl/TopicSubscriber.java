/*
 * Its constructor registers the subscriber in the session's zclient.Session under its topic name
 * as pattern, then subscribes that pattern on the connection, undoing the registration if
 * subscribing fails. handleMessage unmarshals each delivered envelope and drops it when noLocal is
 * set and its ID carries this connection's prefix. Otherwise the message goes to the listener or
 * into m_queue. receive and receiveNoWait take messages from m_queue, and close wakes any waiting
 * receivers, deregisters the subscriber and unsubscribes the pattern.
 */
package progress.message.jimpl;

import java.util.LinkedList;

import javax.jms.IllegalStateException;
import javax.jms.JMSException;
import javax.jms.MessageListener;

import progress.message.client.EGeneralException;
import progress.message.zclient.Envelope;
import progress.message.zclient.IMessageHandler;
import progress.message.zclient.ISubject;
import progress.message.zclient.ISubjectMatchObject;
import progress.message.zclient.SearchResults;
import progress.message.zclient.SessionConfig;

/**
 * Subscribes to a topic name or pattern ('*' one level, '#' one or more). It is a match object
 * in its session's SubjectLevel tree; the session's delivery thread hands it each matching
 * message, which goes to its MessageListener or waits in its queue for receive.
 */
public class TopicSubscriber implements javax.jms.TopicSubscriber, ISubjectMatchObject, IMessageHandler {
    private Session m_session;
    private javax.jms.Topic m_topic;
    private String m_pattern;
    private boolean m_noLocal;
    /**
     * volatile so that a listener set on an application thread is seen by the delivery thread.
     */
    private volatile MessageListener m_listener;
    /**
     * Guarded by its own monitor, which also wakes receivers. Messages queued before a listener
     * was set stay here, and only receive takes them.
     */
    private LinkedList m_queue = new LinkedList();
    private volatile boolean m_closed;

    TopicSubscriber(Session session, javax.jms.Topic topic, boolean noLocal) throws JMSException {
        m_session = session;
        m_topic = topic;
        m_pattern = topic.getTopicName();
        m_noLocal = noLocal;
        session.getZSession().addSubscriber(m_pattern, this);
        try {
            session.getConnection().getZConnection().subscribe(m_pattern);
        } catch (EGeneralException e) {
            session.getZSession().removeSubscriber(m_pattern, this);
            throw JMSExceptionUtil.createJMSException(e);
        }
    }

    private void checkOpen() throws JMSException {
        if (m_closed)
            throw new IllegalStateException("The subscriber is closed");
        m_session.checkOpen();
    }

    @Override
    public boolean localEffect() {
        return true;
    }

    /** Subscribers are found by exact match of their pattern only. */
    @Override
    public void prefixMatch(ISubject subject, SearchResults results) {
    }

    /**
     * Takes one message from the session's delivery thread.
     */
    @Override
    public void handleMessage(progress.message.zclient.Session s, Envelope env) {
        // Messages that arrive after close are dropped.
        if (m_closed)
            return;
        try {
            Message msg = Message.unmarshal(env);
            String id = msg.getJMSMessageID();
            // The noLocal test depends on publishers setting IDs with the connection prefix; a
            // message without an ID is always delivered.
            if (m_noLocal && id != null && id.startsWith(m_session.getConnection().getMessageIDPrefix()))
                return;
            MessageListener listener = m_listener;
            // The listener runs on the delivery thread with no lock held.
            if (listener != null)
                listener.onMessage(msg);
            else
                synchronized (m_queue) {
                    m_queue.addLast(msg);
                    m_queue.notifyAll();
                }
        } catch (JMSException e) {
            // Failures are logged, not thrown, so they never propagate into the delivery thread.
            SessionConfig.logMessage("A message to " + m_pattern + " could not be delivered:", e, SessionConfig.WARNING);
        } catch (RuntimeException e) {
            SessionConfig.logMessage("The MessageListener of " + m_pattern + " failed:", e, SessionConfig.WARNING);
        }
    }

    @Override
    public javax.jms.Topic getTopic() throws JMSException {
        checkOpen();
        return m_topic;
    }

    @Override
    public boolean getNoLocal() throws JMSException {
        checkOpen();
        return m_noLocal;
    }

    @Override
    public String getMessageSelector() throws JMSException {
        checkOpen();
        return null;
    }

    @Override
    public MessageListener getMessageListener() throws JMSException {
        checkOpen();
        return m_listener;
    }

    @Override
    public void setMessageListener(MessageListener listener) throws JMSException {
        checkOpen();
        m_listener = listener;
    }

    @Override
    public javax.jms.Message receive() throws JMSException {
        return receive(0);
    }

    /**
     * Waits at most timeout milliseconds (0: without limit) for a message; null when none came or
     * the subscriber was closed meanwhile.
     */
    @Override
    public javax.jms.Message receive(long timeout) throws JMSException {
        checkOpen();
        // For example, timeout 500 at time 1000 gives end 1500. A wake-up at 1400 waits 100 ms
        // more, and one at 1500 or later returns null.
        long end = System.currentTimeMillis() + timeout;
        synchronized (m_queue) {
            while (m_queue.isEmpty() && !m_closed) {
                // With timeout 0, left stays 0, and Object.wait(0) waits without limit. A negative
                // timeout returns null at once unless a message is already queued.
                long left = timeout == 0 ? 0 : end - System.currentTimeMillis();
                if (timeout != 0 && left <= 0)
                    return null;
                try {
                    m_queue.wait(left);
                } catch (InterruptedException e) {
                    // Interruption ends the wait with null, and the interrupt flag is left
                    // cleared, as wait leaves it.
                    return null;
                }
            }
            // A subscriber closed while messages were queued still hands out one of them here.
            return m_queue.isEmpty() ? null : (javax.jms.Message) m_queue.removeFirst();
        }
    }

    @Override
    public javax.jms.Message receiveNoWait() throws JMSException {
        checkOpen();
        synchronized (m_queue) {
            return m_queue.isEmpty() ? null : (javax.jms.Message) m_queue.removeFirst();
        }
    }

    @Override
    public void close() throws JMSException {
        if (m_closed)
            return;
        // Set before notifyAll, so woken receivers leave their loop and return null when the queue
        // is empty.
        m_closed = true;
        synchronized (m_queue) {
            m_queue.notifyAll();
        }
        m_session.removeSubscriber(this);
        m_session.getZSession().removeSubscriber(m_pattern, this);
        try {
            m_session.getConnection().getZConnection().unsubscribe(m_pattern);
        } catch (EGeneralException e) {
            // An unsubscribe failure is thrown only after the subscriber is already closed and
            // deregistered.
            throw JMSExceptionUtil.createJMSException(e);
        }
    }
}
