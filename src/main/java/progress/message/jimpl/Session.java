/*
 * Implements a non-transacted JMS topic session on one zclient.Session, which is opened under the
 * connection's client ID or the empty string when there is none. Most methods start with
 * checkOpen, which fails once either this session or its connection is closed. They then build
 * topics, publishers, subscribers, and plain, text or bytes messages; the other JMS features
 * throw. Each publisher and subscriber is recorded so that close can close them all, and their own
 * close calls removePublisher or removeSubscriber to drop them from the record.
 */
package progress.message.jimpl;

import java.io.Serializable;
import java.util.Vector;

import javax.jms.Destination;
import javax.jms.IllegalStateException;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.QueueBrowser;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;

import progress.message.util.DestinationInfo;

/**
 * A JMS topic session: publishers and subscribers over one zclient.Session, whose thread delivers
 * the session's messages. Not offered: transactions, queues, durable and temporary topics,
 * selectors, browsers, map, stream and object messages.
 */
public class Session implements javax.jms.TopicSession {
    /**
     * Supplies the zclient connection, the message IDs and the outer open check used by checkOpen.
     */
    private TopicConnection m_connection;
    /**
     * Subscribers register their patterns here, and close closes it after the publishers and
     * subscribers.
     */
    private progress.message.zclient.Session m_zsession;
    /**
     * Only stored and returned by getAcknowledgeMode; nothing here acts on its value.
     */
    private int m_acknowledgeMode;
    /**
     * Vector is synchronized, so publishers and subscribers can add or remove themselves from
     * other threads while close works on a copy.
     */
    private Vector m_publishers = new Vector();
    private Vector m_subscribers = new Vector();
    /**
     * volatile so that a close on one thread is seen by checkOpen calls on other threads.
     */
    private volatile boolean m_closed;

    Session(TopicConnection connection, int acknowledgeMode) {
        m_connection = connection;
        m_acknowledgeMode = acknowledgeMode;
        String clientID = null;
        try {
            // A failing getClientID leaves clientID null, and the session then falls back to the
            // empty string.
            clientID = connection.getClientID();
        } catch (JMSException e) {
        }
        m_zsession = connection.getZConnection().createSession(clientID == null ? "" : clientID);
    }

    TopicConnection getConnection() {
        return m_connection;
    }

    progress.message.zclient.Session getZSession() {
        return m_zsession;
    }

    void checkOpen() throws JMSException {
        // The session is checked before the connection, so a closed session reports itself even
        // when its connection is closed too.
        if (m_closed)
            throw new IllegalStateException("The session is closed");
        m_connection.checkOpen();
    }

    void removePublisher(TopicPublisher p) {
        m_publishers.removeElement(p);
    }

    void removeSubscriber(TopicSubscriber s) {
        m_subscribers.removeElement(s);
    }

    private static JMSException notSupported(String what) {
        return new JMSException(what + " not supported by this client");
    }

    @Override
    public javax.jms.Topic createTopic(String topicName) throws JMSException {
        checkOpen();
        // Null and empty names are refused before DestinationInfo parses them.
        if (topicName == null || topicName.length() == 0)
            throw new InvalidDestinationException("A topic needs a name");
        DestinationInfo info = new DestinationInfo(topicName, null);
        // Names that DestinationInfo classifies as a queue or a remote topic are refused. The
        // Topic holds info.getSubject(), not topicName itself.
        if (info.isQueue() || info.isRemoteTopic())
            throw new InvalidDestinationException(topicName + " is not a topic of this broker");
        return new Topic(info.getSubject());
    }

    @Override
    public javax.jms.TopicPublisher createPublisher(javax.jms.Topic topic) throws JMSException {
        checkOpen();
        // A null topic is accepted here and gives a publisher that takes its topic on each
        // publish.
        TopicPublisher p = new TopicPublisher(this, topic);
        m_publishers.addElement(p);
        return p;
    }

    @Override
    public javax.jms.MessageProducer createProducer(Destination destination) throws JMSException {
        // A null destination passes this check and becomes a publisher without a topic.
        if (destination != null && !(destination instanceof javax.jms.Topic))
            throw new InvalidDestinationException("A topic session takes topics only");
        return createPublisher((javax.jms.Topic) destination);
    }

    @Override
    public javax.jms.TopicSubscriber createSubscriber(javax.jms.Topic topic) throws JMSException {
        return createSubscriber(topic, null, false);
    }

    @Override
    public javax.jms.TopicSubscriber createSubscriber(javax.jms.Topic topic, String messageSelector, boolean noLocal) throws JMSException {
        checkOpen();
        if (topic == null)
            throw new InvalidDestinationException("A subscriber needs a topic");
        // A selector made only of whitespace counts as none, while any other selector is refused.
        if (messageSelector != null && messageSelector.trim().length() > 0)
            throw notSupported("Message selectors are");
        // The constructor subscribes at once, so a subscriber enters the record only after
        // subscribing has worked.
        TopicSubscriber s = new TopicSubscriber(this, topic, noLocal);
        m_subscribers.addElement(s);
        return s;
    }

    @Override
    public javax.jms.MessageConsumer createConsumer(Destination destination) throws JMSException {
        return createConsumer(destination, null, false);
    }

    @Override
    public javax.jms.MessageConsumer createConsumer(Destination destination, String messageSelector) throws JMSException {
        return createConsumer(destination, messageSelector, false);
    }

    @Override
    public javax.jms.MessageConsumer createConsumer(Destination destination, String messageSelector, boolean noLocal) throws JMSException {
        if (destination != null && !(destination instanceof javax.jms.Topic))
            throw new InvalidDestinationException("A topic session takes topics only");
        // A null destination passes through here, and createSubscriber then rejects it with
        // InvalidDestinationException.
        return createSubscriber((javax.jms.Topic) destination, messageSelector, noLocal);
    }

    @Override
    public javax.jms.TopicSubscriber createDurableSubscriber(javax.jms.Topic topic, String name) throws JMSException {
        // The open check comes first, so a closed session reports IllegalStateException rather
        // than "not supported".
        checkOpen();
        throw notSupported("Durable subscriptions are");
    }

    @Override
    public javax.jms.TopicSubscriber createDurableSubscriber(javax.jms.Topic topic, String name, String messageSelector, boolean noLocal) throws JMSException {
        checkOpen();
        throw notSupported("Durable subscriptions are");
    }

    /** There are no durable subscriptions, so every name is an invalid one. */
    @Override
    public void unsubscribe(String name) throws JMSException {
        checkOpen();
        throw new InvalidDestinationException("No durable subscription named " + name);
    }

    @Override
    public TemporaryTopic createTemporaryTopic() throws JMSException {
        checkOpen();
        throw notSupported("Temporary topics are");
    }

    @Override
    public javax.jms.Queue createQueue(String queueName) throws JMSException {
        checkOpen();
        // Queue operations throw IllegalStateException, whereas missing topic features throw a
        // plain JMSException through notSupported.
        throw new IllegalStateException("createQueue is not allowed on a TopicSession");
    }

    @Override
    public TemporaryQueue createTemporaryQueue() throws JMSException {
        checkOpen();
        throw new IllegalStateException("createTemporaryQueue is not allowed on a TopicSession");
    }

    @Override
    public QueueBrowser createBrowser(javax.jms.Queue queue) throws JMSException {
        return createBrowser(queue, null);
    }

    @Override
    public QueueBrowser createBrowser(javax.jms.Queue queue, String messageSelector) throws JMSException {
        checkOpen();
        throw new IllegalStateException("createBrowser is not allowed on a TopicSession");
    }

    @Override
    public javax.jms.Message createMessage() throws JMSException {
        checkOpen();
        return new Message();
    }

    @Override
    public javax.jms.TextMessage createTextMessage() throws JMSException {
        checkOpen();
        return new TextMessage();
    }

    @Override
    public javax.jms.TextMessage createTextMessage(String text) throws JMSException {
        javax.jms.TextMessage m = createTextMessage();
        m.setText(text);
        return m;
    }

    @Override
    public javax.jms.BytesMessage createBytesMessage() throws JMSException {
        checkOpen();
        return new BytesMessage();
    }

    @Override
    public javax.jms.MapMessage createMapMessage() throws JMSException {
        checkOpen();
        throw notSupported("Map messages are");
    }

    @Override
    public javax.jms.StreamMessage createStreamMessage() throws JMSException {
        checkOpen();
        throw notSupported("Stream messages are");
    }

    @Override
    public javax.jms.ObjectMessage createObjectMessage() throws JMSException {
        checkOpen();
        throw notSupported("Object messages are");
    }

    @Override
    public javax.jms.ObjectMessage createObjectMessage(Serializable object) throws JMSException {
        // The object is ignored, and the call fails inside createObjectMessage.
        return createObjectMessage();
    }

    @Override
    public boolean getTransacted() throws JMSException {
        checkOpen();
        // Always false, because createTopicSession refuses transacted sessions.
        return false;
    }

    @Override
    public int getAcknowledgeMode() throws JMSException {
        checkOpen();
        return m_acknowledgeMode;
    }

    @Override
    public void commit() throws JMSException {
        checkOpen();
        throw new IllegalStateException("The session is not transacted");
    }

    @Override
    public void rollback() throws JMSException {
        checkOpen();
        throw new IllegalStateException("The session is not transacted");
    }

    /** Every delivered message counts as acknowledged, so there is nothing to deliver again. */
    @Override
    public void recover() throws JMSException {
        checkOpen();
    }

    @Override
    public MessageListener getMessageListener() throws JMSException {
        checkOpen();
        // setMessageListener always throws, so there is never a session listener to return.
        return null;
    }

    @Override
    public void setMessageListener(MessageListener listener) throws JMSException {
        checkOpen();
        throw notSupported("Session message listeners are");
    }

    /** Without connection consumers no messages are ever loaded into the session to run. */
    @Override
    public void run() {
    }

    @Override
    public void close() throws JMSException {
        // A second close returns at once and does nothing.
        if (m_closed)
            return;
        try {
            // Both vectors are copied first because each child's close removes itself from the
            // vector being walked.
            Object[] subscribers = m_subscribers.toArray();
            for (int i = 0; i < subscribers.length; i++)
                ((TopicSubscriber) subscribers[i]).close();
            Object[] publishers = m_publishers.toArray();
            for (int i = 0; i < publishers.length; i++)
                ((TopicPublisher) publishers[i]).close();
        } finally {
            // Inside finally, so the session is still marked closed, its zclient session released
            // and its connection entry dropped when a subscriber's close throws.
            m_closed = true;
            m_zsession.close();
            m_connection.removeSession(this);
        }
    }
}
