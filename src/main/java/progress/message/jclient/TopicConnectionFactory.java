/*
 * Builds JMS topic connections from broker and login settings kept by the ConnectionFactory
 * superclass, and carries those settings through JNDI references and Java serialization. The
 * constructors only forward their arguments to the superclass, except the no-argument one, which
 * uses this machine's host name as the broker list. Creating a connection first runs the
 * superclass's login-bind check, the HTTPS proxy setup and connection-URL resolution. It then
 * builds the implementation TopicConnection from the connect ID, credentials, applet, client ID
 * and environment. writeObject and readObject must keep the same field order and types, because
 * readObject rebuilds the settings purely by position.
 */
package progress.message.jclient;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;

import progress.message.net.ProgressInetAddress;
import progress.message.zclient.SessionConfig;

public class TopicConnectionFactory
        extends
        ConnectionFactory
        implements javax.jms.TopicConnectionFactory, Referenceable,
        Serializable {

    static final long serialVersionUID = -2773995350633634265L;

    public TopicConnectionFactory() throws JMSException {
        super(ProgressInetAddress.getLocalHostName());
    }

    protected TopicConnectionFactory(Hashtable env) throws JMSException {
        super(env);
    }

    public TopicConnectionFactory(String brokerlist) throws JMSException {
        super(brokerlist);
    }

    public TopicConnectionFactory(String brokerlist, String connectID)
            throws JMSException {
        super(brokerlist, connectID);
    }

    public TopicConnectionFactory(String brokerlist, String defaultUserName,
                                  String defaultPassword) throws JMSException {
        super(brokerlist, defaultUserName, defaultPassword);
    }

    public TopicConnectionFactory(String brokerlist, String connectID,
                                  String defaultUserName, String defaultPassword)
            throws JMSException {
        super(brokerlist, connectID, defaultUserName, defaultPassword);
    }

    @Deprecated
    public
    TopicConnectionFactory(String brokerHostName, int brokerPort, String brokerProtocol,
                           String defaultUserName, String defaultPassword)
            throws JMSException {
        super(brokerHostName, brokerPort, brokerProtocol, defaultUserName, defaultPassword);
    }

    @Deprecated
    public
    TopicConnectionFactory(String brokerHostName, int brokerPort, String brokerProtocol, String connectID,
                           String defaultUserName, String defaultPassword) throws JMSException {
        super(brokerHostName, brokerPort, brokerProtocol, connectID, defaultUserName, defaultPassword);
    }

    /**
     * Creates a <CODE>TopicConnection</CODE> with the factory default
     * username and password.
     *
     * @return a new connection
     * @throws JMSException if the connection cannot be created
     */
    @Override
    public javax.jms.TopicConnection createTopicConnection()
            throws JMSException {
        // Passing the factory defaults into the two-argument overload means both entry points run
        // the same preparation steps.
        return createTopicConnection(getDefaultUser(),
                                     getDefaultPassword());
    }

    /**
     * Creates a <CODE>TopicConnection</CODE> from the specified
     * <CODE>user name</CODE> and <CODE>password</CODE>, using this
     * factory's connect ID, client ID and environment.
     *
     * @param userName the caller's user name
     * @param password the caller's password
     * @return a newly created topic connection
     * @throws JMSException <CODE>ConnectionFactory</CODE> can't create a connection
     */
    @Override
    public javax.jms.TopicConnection createTopicConnection(String userName,
            String password)
            throws JMSException {
        // These three steps run on every call, before the connection object is built, so each new
        // connection starts from whatever state they leave behind.
        checkSPILoginBind();
        SessionConfig.initHTTPSProxySetting();
        resolveConnectionURLs();
        return new progress.message.jimpl.TopicConnection(getConnectID(),
                userName,
                password,
                getApplet(),
                getClientID(),
                getEnv());
    }

    @Override
    public Reference getReference() throws NamingException {
        // The reference names this class as the type to rebuild and AdministeredObjectFactory as
        // the class that rebuilds it, with no factory location given. addReferences, from the
        // superclass, then fills in the reference's contents.
        Reference ref =
                new Reference(TopicConnectionFactory.class.getName(),
                              AdministeredObjectFactory.class.getName(),
                              null);

        addReferences(ref);
        return ref;
    }


    private void writeObject(ObjectOutputStream out)
            throws IOException {
        // A fixed format tag leads the stream; readObject reads it and discards it without
        // checking its value.
        out.writeUTF("10.0");

        out.writeObject(getBrokerURL());
        // writeUTF throws NullPointerException on null, so a missing host name is replaced by the
        // local host name. The broker URL, connect ID, client ID and connection URLs go through
        // writeObject, which can carry null.
        String brokerHost = (getBrokerHostName() == null) ? ProgressInetAddress.getLocalHostName() : getBrokerHostName();
        out.writeUTF(brokerHost);
        out.writeUTF(getBrokerProtocol());
        out.writeInt(getBrokerPort());
        out.writeUTF(getDefaultUser());
        out.writeUTF(getDefaultPassword());
        out.writeObject(getConnectID());
        out.writeObject(getClientID());
        out.writeBoolean(getSequential());
        out.writeBoolean(getLoadBalancing());
        out.writeObject(getConnectionURLs());
        out.writeBoolean(getPersistentDelivery());
        out.writeBoolean(getSelectorAtBroker());
        // The monitor interval is written as an int but the ping interval as a long. readObject
        // must use readInt and readLong at the same positions, or every later field is read from
        // the wrong bytes.
        out.writeInt(getMonitorInterval());
        out.writeLong(getPingInterval());
        out.writeBoolean(getDurableMessageOrder());
        out.writeInt(getDefaultTxnBatchSize());
    }


    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        // Reads back what writeObject wrote, in the same order, into a new env.
        in.readUTF();
        // A fresh Hashtable holds only the settings read below, so any setting that writeObject
        // does not write is absent after deserialization.
        m_env = new Hashtable();
        putSetting(BROKER_URL, in.readObject());
        putSetting(BROKER_HOST_NAME, in.readUTF());
        putSetting(BROKER_PROTOCOL, in.readUTF());
        putSetting(BROKER_PORT, in.readInt());
        putSetting(DEFAULT_USER, in.readUTF());
        putSetting(DEFAULT_PASSWORD, in.readUTF());
        putSetting(CONNECT_ID, in.readObject());
        putSetting(CLIENT_ID, in.readObject());
        putSetting(SEQUENTIAL, in.readBoolean());
        putSetting(LOAD_BALANCING, in.readBoolean());
        putSetting(CONNECTION_URLS, in.readObject());
        putSetting(PERSISTENT_DELIVERY, in.readBoolean());
        putSetting(SELECTOR_AT_BROKER, in.readBoolean());
        putSetting(MONITOR_INTERVAL, in.readInt());
        putSetting(PING_INTERVAL, in.readLong());
        putSetting(DURABLE_MESSAGE_ORDER, in.readBoolean());
        putSetting(DEFAULT_TXN_BATCH_SIZE, in.readInt());
    }

}
