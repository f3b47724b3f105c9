/*
 * Keeps every connection setting in the m_env Hashtable: constructors store non-null arguments
 * through putSetting, and getters read them back, answering a default for an absent key and
 * converting String, Number or Boolean values as needed. createConnection loads the login SPI
 * class if one is named, calls SessionConfig.initHTTPSProxySetting, writes the resolved URL list
 * into m_env and then hands that same m_env to a new jimpl.TopicConnection. addReferences writes
 * the settings as strings for a JNDI Reference, and AdministeredObjectFactory parses them back
 * into typed values by key.
 */
package progress.message.jclient;

import java.applet.Applet;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

import progress.message.net.ProgressInetAddress;
import progress.message.zclient.SessionConfig;

/**
 * A JMS connection factory whose settings all live in one env Hashtable.
 */
public class ConnectionFactory implements javax.jms.ConnectionFactory, Serializable {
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

    /** The keys of the settings, in the order addReferences writes them. */
    static final String[] SETTINGS = { BROKER_URL, BROKER_HOST_NAME, BROKER_PORT, BROKER_PROTOCOL,
        DEFAULT_USER, DEFAULT_PASSWORD, CONNECT_ID, CLIENT_ID, SEQUENTIAL, LOAD_BALANCING,
        CONNECTION_URLS, PERSISTENT_DELIVERY, SELECTOR_AT_BROKER, MONITOR_INTERVAL, PING_INTERVAL,
        DURABLE_MESSAGE_ORDER, DEFAULT_TXN_BATCH_SIZE, INITIAL_CONNECT_TIMEOUT,
        FAULT_TOLERANT_RECONNECT_TIMEOUT, LOGIN_SPI };

    /**
     * Every setting of this factory, serialized as a field; TopicConnectionFactory then writes
     * and reads the settings in its own form too, and keeps those it reads.
     */
    protected Hashtable m_env;

    /**
     * brokerlist may hold several comma-separated URLs, which resolveConnectionURLs splits later;
     * a null list stores no BROKER_URL.
     */
    public ConnectionFactory(String brokerlist) throws JMSException {
        this(brokerlist, null, null, null);
    }

    /**
     * The Hashtable copy constructor copies the entries, so later puts on the caller's table do
     * not reach this factory, though the values themselves stay shared; a null env throws
     * NullPointerException.
     */
    public ConnectionFactory(Hashtable env) throws JMSException {
        m_env = new Hashtable(env);
    }

    public ConnectionFactory(String brokerlist, String connectID) throws JMSException {
        this(brokerlist, connectID, null, null);
    }

    public ConnectionFactory(String brokerlist, String defaultUserName, String defaultPassword) throws JMSException {
        this(brokerlist, null, defaultUserName, defaultPassword);
    }

    /**
     * Each null argument is skipped by putSetting, so the matching getter answers its default, for
     * example "" for the user and null for the connect ID.
     */
    public ConnectionFactory(String brokerlist, String connectID, String defaultUserName, String defaultPassword) throws JMSException {
        m_env = new Hashtable();
        putSetting(BROKER_URL, brokerlist);
        putSetting(CONNECT_ID, connectID);
        putSetting(DEFAULT_USER, defaultUserName);
        putSetting(DEFAULT_PASSWORD, defaultPassword);
    }

    public ConnectionFactory(String brokerHostName, int brokerPort, String brokerProtocol, String defaultUserName, String defaultPassword) throws JMSException {
        this(brokerHostName, brokerPort, brokerProtocol, null, defaultUserName, defaultPassword);
    }

    public ConnectionFactory(String brokerHostName, int brokerPort, String brokerProtocol, String connectID, String defaultUserName, String defaultPassword) throws JMSException {
        // Passing a null broker list leaves BROKER_URL unset, so resolveConnectionURLs falls back
        // to the host, port and protocol stored below.
        this(null, connectID, defaultUserName, defaultPassword);
        putSetting(BROKER_HOST_NAME, brokerHostName);
        // The int port is boxed to an Integer, which getLong reads back through Number.longValue.
        putSetting(BROKER_PORT, brokerPort);
        putSetting(BROKER_PROTOCOL, brokerProtocol);
    }

    /**
     * Puts a setting into env; a null value leaves the setting out, so that its getter answers
     * the default.
     */
    protected void putSetting(String key, Object value) {
        // Hashtable rejects null values with NullPointerException, so the test is needed as well
        // as giving the getters their defaults.
        if (value != null)
            m_env.put(key, value);
    }

    private String getString(String key, String defaultValue) {
        Object value = m_env.get(key);
        return value == null ? defaultValue : value.toString();
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        Object value = m_env.get(key);
        // Only text equal to "true", ignoring case, gives true; "yes" or "1" gives false.
        return value == null ? defaultValue : Boolean.valueOf(value.toString()).booleanValue();
    }

    private long getLong(String key, long defaultValue) {
        Object value = m_env.get(key);
        if (value == null)
            return defaultValue;
        // A Number is converted directly, and any other value must parse as a long; "abc" throws
        // NumberFormatException out of the getter.
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public String getDefaultUser() {
        return getString(DEFAULT_USER, "");
    }

    public String getDefaultPassword() {
        return getString(DEFAULT_PASSWORD, "");
    }

    public String getConnectID() {
        return getString(CONNECT_ID, null);
    }

    /**
     * This client runs in no applet.
     */
    public Applet getApplet() {
        return null;
    }

    public String getClientID() {
        return getString(CLIENT_ID, null);
    }

    public Hashtable getEnv() {
        return m_env;
    }

    public String getBrokerURL() {
        return getString(BROKER_URL, null);
    }

    public String getBrokerHostName() {
        return getString(BROKER_HOST_NAME, null);
    }

    public String getBrokerProtocol() {
        return getString(BROKER_PROTOCOL, "tcp");
    }

    public int getBrokerPort() {
        // With no port stored, 2506 is used; a stored long is cast to int and so truncated.
        return (int) getLong(BROKER_PORT, 2506);
    }

    public boolean getSequential() {
        return getBoolean(SEQUENTIAL, true);
    }

    public boolean getLoadBalancing() {
        return getBoolean(LOAD_BALANCING, false);
    }

    public String getConnectionURLs() {
        return getString(CONNECTION_URLS, null);
    }

    public boolean getPersistentDelivery() {
        return getBoolean(PERSISTENT_DELIVERY, false);
    }

    public boolean getSelectorAtBroker() {
        return getBoolean(SELECTOR_AT_BROKER, false);
    }

    public int getMonitorInterval() {
        return (int) getLong(MONITOR_INTERVAL, 0);
    }

    public long getPingInterval() {
        return getLong(PING_INTERVAL, 0);
    }

    public boolean getDurableMessageOrder() {
        return getBoolean(DURABLE_MESSAGE_ORDER, false);
    }

    public int getDefaultTxnBatchSize() {
        return (int) getLong(DEFAULT_TXN_BATCH_SIZE, 0);
    }

    @Override
    public javax.jms.Connection createConnection() throws JMSException {
        // With no stored user or password, both default to the empty string.
        return createConnection(getDefaultUser(), getDefaultPassword());
    }

    /**
     * Prepares as TopicConnectionFactory.createTopicConnection does, then builds a topic
     * connection.
     */
    @Override
    public javax.jms.Connection createConnection(String userName, String password) throws JMSException {
        // The SPI class is loaded first, so a missing class fails the call before the proxy
        // setting or the URL list is touched.
        checkSPILoginBind();
        SessionConfig.initHTTPSProxySetting();
        resolveConnectionURLs();
        // RESOLVED_URLS has already been put into the env passed here, so the connection receives
        // the list built just above.
        return new progress.message.jimpl.TopicConnection(getConnectID(), userName, password, getApplet(),
                                                          getClientID(), getEnv());
    }

    /**
     * Puts the URLs to try, in order, into env under RESOLVED_URLS: the connection URLs, else the
     * broker list, both comma separated, else protocol://host:port. An entry without a protocol
     * or a port gets this factory's.
     */
    protected void resolveConnectionURLs() throws JMSException {
        String list = getConnectionURLs();
        if (list == null || list.trim().length() == 0)
            list = getBrokerURL();
        if (list == null || list.trim().length() == 0) {
            // With no host name stored, ProgressInetAddress.getLocalHostName() supplies the single
            // entry.
            list = getBrokerHostName() == null ? ProgressInetAddress.getLocalHostName() : getBrokerHostName();
        }
        ArrayList urls = new ArrayList();
        String[] entries = list.split(",");
        for (int i = 0; i < entries.length; i++) {
            String url = entries[i].trim();
            // Blank entries such as the middle of "a,,b" are dropped; a list of only commas yields
            // an empty array.
            if (url.length() == 0)
                continue;
            if (url.indexOf("://") < 0)
                url = getBrokerProtocol() + "://" + url;
            // The colon search starts just after "://", so the protocol's own colon is not taken
            // for a port separator.
            if (url.indexOf(':', url.indexOf("://") + 3) < 0)
                url = url + ":" + getBrokerPort();
            urls.add(url);
        }
        // Each call replaces the array a previous call stored.
        m_env.put(RESOLVED_URLS, urls.toArray(new String[urls.size()]));
    }

    /**
     * Loads the login class that env names under LOGIN_SPI, if it names one.
     */
    protected void checkSPILoginBind() throws JMSException {
        String spi = getString(LOGIN_SPI, null);
        if (spi == null)
            return;
        try {
            // Class.forName also runs the class's static initializer; a failure there is an
            // ExceptionInInitializerError, which is a LinkageError and is caught here too.
            Class.forName(spi);
        } catch (ClassNotFoundException | LinkageError e) {
            throw new JMSException("Cannot load the login SPI class " + spi + ": " + e);
        }
    }

    /**
     * Adds one StringRefAddr per setting that env holds.
     */
    protected void addReferences(Reference ref) {
        // RESOLVED_URLS is not in SETTINGS, so a Reference never carries the computed list, and a
        // settings key whose value is absent from env is omitted.
        for (int i = 0; i < SETTINGS.length; i++) {
            Object value = m_env.get(SETTINGS[i]);
            if (value != null)
                ref.add(new StringRefAddr(SETTINGS[i], value.toString()));
        }
    }
}
