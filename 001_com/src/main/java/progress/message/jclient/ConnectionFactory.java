package progress.message.jclient;

import java.applet.Applet;
import java.io.Serializable;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.naming.Reference;

/**
 * A JMS connection factory whose settings all live in one env Hashtable.
 */
public class ConnectionFactory implements javax.jms.ConnectionFactory, Serializable
{
    /** Keys of the env Hashtable that holds every setting (Boolean, Integer, Long or String values). */
    public static final String BROKER_URL = "brokerURL";
    public static final String BROKER_HOST_NAME = "brokerHostName";
    public static final String BROKER_PORT = "brokerPort";
    public static final String BROKER_PROTOCOL = "brokerProtocol";
    public static final String DEFAULT_USER = "defaultUser";
    public static final String DEFAULT_PASSWORD = "defaultPassword";
    public static final String CONNECT_ID = "connectID";
    public static final String CLIENT_ID = "clientID";
    public static final String SEQUENTIAL = "sequential";
    public static final String LOAD_BALANCING = "loadBalancing";
    public static final String CONNECTION_URLS = "connectionURLs";
    public static final String PERSISTENT_DELIVERY = "persistentDelivery";
    public static final String SELECTOR_AT_BROKER = "selectorAtBroker";
    public static final String MONITOR_INTERVAL = "monitorInterval";
    public static final String PING_INTERVAL = "pingInterval";
    public static final String DURABLE_MESSAGE_ORDER = "durableMessageOrder";
    public static final String DEFAULT_TXN_BATCH_SIZE = "defaultTxnBatchSize";
    public static final String INITIAL_CONNECT_TIMEOUT = "initialConnectTimeout";
    public static final String FAULT_TOLERANT_RECONNECT_TIMEOUT = "faultTolerantReconnectTimeout";
    public static final String LOGIN_SPI = "loginSPI";
    /** The URLs to try, in order, as resolveConnectionURLs puts them into env (a String[]). */
    public static final String RESOLVED_URLS = "resolvedConnectionURLs";

    public ConnectionFactory(String brokerlist) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public ConnectionFactory(Hashtable env) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public ConnectionFactory(String brokerlist, String connectID) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public ConnectionFactory(String brokerlist, String defaultUserName, String defaultPassword) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public ConnectionFactory(String brokerlist, String connectID, String defaultUserName, String defaultPassword) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public ConnectionFactory(String brokerHostName, int brokerPort, String brokerProtocol, String defaultUserName, String defaultPassword) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public ConnectionFactory(String brokerHostName, int brokerPort, String brokerProtocol, String connectID, String defaultUserName, String defaultPassword) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public String getDefaultUser()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public String getDefaultPassword()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public String getConnectID()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public Applet getApplet()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public String getClientID()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public Hashtable getEnv()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public String getBrokerURL()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public String getBrokerHostName()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public String getBrokerProtocol()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public int getBrokerPort()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public boolean getSequential()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public boolean getLoadBalancing()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public String getConnectionURLs()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public boolean getPersistentDelivery()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public boolean getSelectorAtBroker()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public int getMonitorInterval()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public long getPingInterval()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public boolean getDurableMessageOrder()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public int getDefaultTxnBatchSize()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public javax.jms.Connection createConnection() throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public javax.jms.Connection createConnection(String userName, String password) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    protected void resolveConnectionURLs() throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    protected void checkSPILoginBind() throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    protected void addReferences(Reference ref)
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
