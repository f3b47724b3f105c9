/*
 * Implements a JMS topic publisher that is either bound to one topic or, when made with null,
 * unbound and given a topic on each call; every publish and send overload ends in doPublish.
 * doPublish checks that the publisher and its session are open and accepts only this package's
 * Message. It stamps the destination, delivery mode, priority, expiration, timestamp and a
 * connection-wide ID onto that Message. It then marshals it into a PUBLISH envelope whose subject
 * is the topic name and sends it on the session's zclient connection. Values from the setters
 * serve as defaults for the overloads without explicit ones.
 */
package progress.message.jimpl;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.IllegalStateException;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.MessageFormatException;

import progress.message.client.EGeneralException;
import progress.message.zclient.Connection;
import progress.message.zclient.Envelope;

/**
 * Publishes messages to a topic (or, when made without one, to the topic each publish names):
 * sets their headers, message ID and timestamp, and hands a copy of their envelope to the
 * connection's Sender.
 */
public class TopicPublisher implements javax.jms.TopicPublisher {
    private Session m_session;
    private javax.jms.Topic m_topic;
    /**
     * The setters store these defaults without checking their ranges.
     */
    private int m_deliveryMode = DeliveryMode.PERSISTENT;
    private int m_priority = javax.jms.Message.DEFAULT_PRIORITY;
    private long m_timeToLive = javax.jms.Message.DEFAULT_TIME_TO_LIVE;
    private boolean m_disableMessageID;
    /**
     * When true, doPublish stamps a timestamp of 0 instead of the send time.
     */
    private boolean m_disableMessageTimestamp;
    private volatile boolean m_closed;

    TopicPublisher(Session session, javax.jms.Topic topic) {
        m_session = session;
        m_topic = topic;
    }

    private void checkOpen() throws JMSException {
        if (m_closed)
            throw new IllegalStateException("The publisher is closed");
        m_session.checkOpen();
    }

    @Override
    public javax.jms.Topic getTopic() throws JMSException {
        checkOpen();
        return m_topic;
    }

    @Override
    public Destination getDestination() throws JMSException {
        return getTopic();
    }

    @Override
    public void setDisableMessageID(boolean value) throws JMSException {
        checkOpen();
        m_disableMessageID = value;
    }

    /** A hint only: the ID is always set, since noLocal subscribers recognise messages by it. */
    @Override
    public boolean getDisableMessageID() throws JMSException {
        checkOpen();
        return m_disableMessageID;
    }

    @Override
    public void setDisableMessageTimestamp(boolean value) throws JMSException {
        checkOpen();
        m_disableMessageTimestamp = value;
    }

    @Override
    public boolean getDisableMessageTimestamp() throws JMSException {
        checkOpen();
        return m_disableMessageTimestamp;
    }

    @Override
    public void setDeliveryMode(int deliveryMode) throws JMSException {
        checkOpen();
        m_deliveryMode = deliveryMode;
    }

    @Override
    public int getDeliveryMode() throws JMSException {
        checkOpen();
        return m_deliveryMode;
    }

    @Override
    public void setPriority(int priority) throws JMSException {
        checkOpen();
        m_priority = priority;
    }

    @Override
    public int getPriority() throws JMSException {
        checkOpen();
        return m_priority;
    }

    @Override
    public void setTimeToLive(long timeToLive) throws JMSException {
        checkOpen();
        m_timeToLive = timeToLive;
    }

    @Override
    public long getTimeToLive() throws JMSException {
        checkOpen();
        return m_timeToLive;
    }

    @Override
    public void publish(javax.jms.Message message) throws JMSException {
        publish(message, m_deliveryMode, m_priority, m_timeToLive);
    }

    @Override
    public void publish(javax.jms.Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
        // This is an unchecked UnsupportedOperationException, not a JMSException, so handlers for
        // JMSException don't catch it.
        if (m_topic == null)
            throw new UnsupportedOperationException("This publisher was made without a topic");
        doPublish(m_topic, message, deliveryMode, priority, timeToLive);
    }

    @Override
    public void publish(javax.jms.Topic topic, javax.jms.Message message) throws JMSException {
        publish(topic, message, m_deliveryMode, m_priority, m_timeToLive);
    }

    @Override
    public void publish(javax.jms.Topic topic, javax.jms.Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
        // The two overload families exclude each other: a bound publisher refuses any topic
        // argument, even its own topic, and an unbound one refuses calls without a topic.
        if (m_topic != null)
            throw new UnsupportedOperationException("This publisher was made for topic " + m_topic);
        if (topic == null)
            throw new InvalidDestinationException("No topic given");
        doPublish(topic, message, deliveryMode, priority, timeToLive);
    }

    @Override
    public void send(javax.jms.Message message) throws JMSException {
        // Follows the rules of publish(message), so an unbound publisher throws here.
        publish(message);
    }

    @Override
    public void send(javax.jms.Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
        publish(message, deliveryMode, priority, timeToLive);
    }

    @Override
    public void send(Destination destination, javax.jms.Message message) throws JMSException {
        send(destination, message, m_deliveryMode, m_priority, m_timeToLive);
    }

    @Override
    public void send(Destination destination, javax.jms.Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
        // A null destination is passed on. A bound publisher then throws
        // UnsupportedOperationException, and an unbound one throws InvalidDestinationException.
        if (destination != null && !(destination instanceof javax.jms.Topic))
            throw new InvalidDestinationException("A topic publisher takes topics only");
        publish((javax.jms.Topic) destination, message, deliveryMode, priority, timeToLive);
    }

    private void doPublish(javax.jms.Topic topic, javax.jms.Message message, int deliveryMode, int priority, long timeToLive) throws JMSException {
        // The open check happens here, so argument errors raised in the overloads come first, even
        // on a closed publisher.
        checkOpen();
        // Foreign javax.jms.Message objects are refused because the path below needs this
        // package's Message and its marshal.
        if (!(message instanceof Message))
            throw new MessageFormatException("Only messages made by this client can be published");
        Message m = (Message) message;
        // A single clock reading serves both the expiration and the timestamp.
        long now = System.currentTimeMillis();
        // The headers are written into the caller's own message, so they stay visible on it after
        // publish returns.
        m.setJMSDestination(topic);
        m.setJMSDeliveryMode(deliveryMode);
        m.setJMSPriority(priority);
        // For example, timeToLive 5000 at now 1000 gives expiration 6000, while 0 or a negative
        // value gives 0, meaning no expiry.
        m.setJMSExpiration(timeToLive > 0 ? now + timeToLive : 0);
        m.setJMSTimestamp(m_disableMessageTimestamp ? 0 : now);
        // Each publish takes a new ID, even when the same message object is published again.
        m.setJMSMessageID(m_session.getConnection().nextMessageID());
        // marshal returns a copy for the Sender, so the application may change the message at once.
        Envelope env = m.marshal();
        Connection con = m_session.getConnection().getZConnection();
        env.setType(Envelope.PUBLISH);
        // No tracking number: a publication asks for no reply.
        env.setTracking(0);
        // The subject is the topic name that subscribers' patterns are matched against.
        env.setSubject(topic.getTopicName());
        try {
            con.send(env);
        } catch (EGeneralException e) {
            // Send failures of the client engine are converted into JMSException.
            throw JMSExceptionUtil.createJMSException(e);
        }
    }

    @Override
    public void close() throws JMSException {
        // There is no open check here, so close works on a publisher whose session is already
        // closed, and a repeated close only repeats the removal.
        m_closed = true;
        m_session.removePublisher(this);
    }
}
