/*
 * Opens one zclient.Connection in its constructor, configures it from env (load balancing and two
 * timeouts), and connects it to the URLs stored under RESOLVED_URLS; a failed connect closes it
 * and rethrows as a JMS exception. Sessions from createTopicSession share this connection and are
 * tracked in m_sessions, so close can close them. The client ID can be set only while
 * m_clientIDFixed is false; creating a session, setting an exception listener, start and stop all
 * fix it. Message IDs combine the connection's uid with a counter shared by all its publishers.
 */
package progress.message.jimpl;

import java.util.Hashtable;
import java.util.Vector;

import javax.jms.ConnectionConsumer;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.IllegalStateException;
import javax.jms.JMSException;
import javax.jms.ServerSessionPool;
import javax.jms.TopicSession;

import progress.message.client.EGeneralException;
import progress.message.client.ESecurityGeneralException;
import progress.message.jclient.ConnectionFactory;
import progress.message.zclient.Connection;
import progress.message.zclient.IOnDisconnectListener;

/**
 * A JMS topic connection over the client engine's zclient.Connection. It connects when it is
 * made, through the URLs that the factory resolved into env; delivery waits for start().
 */
public class TopicConnection implements javax.jms.TopicConnection {
    private Connection m_con;
    private String m_clientID;
    /** The client ID can no longer be set: it was given by the factory, or the connection was used. */
    private boolean m_clientIDFixed;
    private ExceptionListener m_exceptionListener;
    private Vector m_sessions = new Vector();
    private volatile boolean m_closed;
    /**
     * Counter behind nextMessageID, incremented under the object's lock so that concurrent
     * publishers get distinct numbers.
     */
    private long m_messageCount = 0;

    public TopicConnection(String connectID, String user, String password, Object applet, String clientID,
                           Hashtable env) throws JMSException {
        m_clientID = clientID;
        // A client ID supplied by the factory can never be replaced through setClientID.
        m_clientIDFixed = clientID != null;
        // When an applet is given, it is passed in place of env.
        m_con = new Connection(connectID, user, password, clientID, applet != null ? applet : env);
        Object lb = env.get(ConnectionFactory.LOAD_BALANCING);
        // Load balancing is on only when the value's text is "true", ignoring case; a missing key
        // leaves it off.
        m_con.setEnableLoadBalancing(lb != null && Boolean.valueOf(lb.toString()).booleanValue());
        // A missing initial connect timeout defaults to 30000 ms, and a missing failover reconnect
        // timeout to 0.
        m_con.setInitialConnectTimeout(millis(env.get(ConnectionFactory.INITIAL_CONNECT_TIMEOUT), 30000));
        m_con.setFailoverReconnectTimeout(millis(env.get(ConnectionFactory.FAULT_TOLERANT_RECONNECT_TIMEOUT), 0));
        // Disconnects reach the application's ExceptionListener through connectionLost.
        m_con.setOnDisconnectListener(new IOnDisconnectListener() {
            @Override
            public void onDisconnect() {
                connectionLost();
            }
        });
        try {
            // The URL list is cast without a check, so a value of another type raises
            // ClassCastException.
            m_con.connect((String[]) env.get(ConnectionFactory.RESOLVED_URLS));
        } catch (ESecurityGeneralException e) {
            // The security case is caught first so that it becomes a JMSSecurityException; in both
            // cases the connection is closed before the rethrow.
            m_con.close();
            throw JMSExceptionUtil.createJMSSecurityException(e);
        } catch (EGeneralException e) {
            m_con.close();
            throw JMSExceptionUtil.createJMSException(e);
        }
    }

    /**
     * A timeout of env, in milliseconds: 0 means no limit (for the failover reconnect timeout: no
     * reconnect), -1 one pass over the URLs.
     */
    private static long millis(Object timeout, long dflt) {
        // The text is trimmed before parsing, so " 60000 " gives 60000, while a non-numeric value
        // throws NumberFormatException out of the constructor.
        return timeout == null ? dflt : Long.parseLong(timeout.toString().trim());
    }

    private void connectionLost() {
        // The listener is read once into a local, so a concurrent change can't make it null
        // between the check and the call. Nothing is reported once the connection is closed.
        ExceptionListener l = m_exceptionListener;
        if (l != null && !m_closed)
            l.onException(new JMSException("The connection to the broker was lost"));
    }

    Connection getZConnection() {
        return m_con;
    }

    /** A message ID unique to this connection's messages: "ID:", the connection's uid, a count. */
    synchronized String nextMessageID() {
        // For example, a connection uid of abc gives "ID:abc-1" on the first call and "ID:abc-2"
        // on the second.
        return getMessageIDPrefix() + (++m_messageCount);
    }

    String getMessageIDPrefix() {
        // TopicSubscriber compares incoming IDs with this prefix to drop the connection's own
        // messages when noLocal is set.
        return "ID:" + m_con.getUid() + "-";
    }

    void checkOpen() throws JMSException {
        if (m_closed)
            throw new IllegalStateException("The connection is closed");
    }

    void removeSession(Session s) {
        m_sessions.removeElement(s);
    }

    @Override
    public TopicSession createTopicSession(boolean transacted, int acknowledgeMode) throws JMSException {
        checkOpen();
        // A transacted request is refused before the ID is fixed, so after this failure
        // setClientID still works.
        if (transacted)
            throw new JMSException("Transacted sessions are not supported");
        m_clientIDFixed = true;
        Session s = new Session(this, acknowledgeMode);
        m_sessions.addElement(s);
        return s;
    }

    @Override
    public ConnectionConsumer createConnectionConsumer(javax.jms.Topic topic, String selector, ServerSessionPool pool, int maxMessages) throws JMSException {
        checkOpen();
        throw new JMSException("Connection consumers are not supported");
    }

    @Override
    public ConnectionConsumer createDurableConnectionConsumer(javax.jms.Topic topic, String name, String selector, ServerSessionPool pool, int maxMessages) throws JMSException {
        checkOpen();
        throw new JMSException("Connection consumers are not supported");
    }

    @Override
    public javax.jms.Session createSession(boolean transacted, int acknowledgeMode) throws JMSException {
        return createTopicSession(transacted, acknowledgeMode);
    }

    @Override
    public String getClientID() throws JMSException {
        checkOpen();
        return m_clientID;
    }

    @Override
    public void setClientID(String clientID) throws JMSException {
        checkOpen();
        if (m_clientIDFixed)
            throw new IllegalStateException("The client ID can only be set before the connection is used");
        // A null ID is stored as well and still fixes the client ID.
        m_clientID = clientID;
        m_clientIDFixed = true;
    }

    @Override
    public javax.jms.ConnectionMetaData getMetaData() throws JMSException {
        checkOpen();
        return new ConnectionMetaData();
    }

    @Override
    public ExceptionListener getExceptionListener() throws JMSException {
        checkOpen();
        return m_exceptionListener;
    }

    @Override
    public void setExceptionListener(ExceptionListener listener) throws JMSException {
        checkOpen();
        m_clientIDFixed = true;
        m_exceptionListener = listener;
    }

    @Override
    public void start() throws JMSException {
        checkOpen();
        m_clientIDFixed = true;
        m_con.start();
    }

    @Override
    public void stop() throws JMSException {
        checkOpen();
        m_clientIDFixed = true;
        m_con.stop();
    }

    @Override
    public void close() throws JMSException {
        if (m_closed)
            return;
        // Set first, so that connectionLost stays silent and checkOpen refuses new calls while the
        // sessions close.
        m_closed = true;
        m_con.stop();
        try {
            Object[] sessions = m_sessions.toArray();
            for (int i = 0; i < sessions.length; i++)
                ((Session) sessions[i]).close();
        } finally {
            // Inside finally, so the zclient connection is closed even when a session's close
            // throws.
            m_con.close();
        }
    }

    @Override
    public ConnectionConsumer createConnectionConsumer(Destination destination, String selector, ServerSessionPool pool, int maxMessages) throws JMSException {
        checkOpen();
        throw new JMSException("Connection consumers are not supported");
    }
}
