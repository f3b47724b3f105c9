/*
 * Builds TopicConnectionFactory and ConnectionFactory objects from a Hashtable of settings, and
 * checks that the environment survives both a JNDI Reference rebuilt by AdministeredObjectFactory
 * and a Java serialization round trip. Another case checks which URLs resolveConnectionURLs stores
 * under RESOLVED_URLS, and the last checks the login SPI class at connect time. The serialization
 * case starts a Broker so a copied factory can really connect, and stops it in finally.
 */
package progress.message.jclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.naming.Reference;

import org.junit.Test;

import stubs.Broker;

/**
 * Factory administration: the JNDI Reference rebuilt by AdministeredObjectFactory, Java
 * serialization, the URLs to try and the login SPI check.
 */
public class ConnectionFactoryTest {
    /** One value of each setting that the serialized form carries, none of them the default. */
    private static Hashtable serializedSettings() {
        // A raw Hashtable is compared with equals, so the boxed types matter: the port is an
        // Integer and the ping interval a Long, and 7L would not equal 7.
        Hashtable env = new Hashtable();
        env.put(ConnectionFactory.BROKER_URL, "tcp://one:1,tcp://two:2");
        env.put(ConnectionFactory.BROKER_HOST_NAME, "host");
        env.put(ConnectionFactory.BROKER_PROTOCOL, "http");
        env.put(ConnectionFactory.BROKER_PORT, 7);
        env.put(ConnectionFactory.DEFAULT_USER, "user");
        env.put(ConnectionFactory.DEFAULT_PASSWORD, "pw");
        env.put(ConnectionFactory.CONNECT_ID, "cid");
        env.put(ConnectionFactory.CLIENT_ID, "client");
        env.put(ConnectionFactory.SEQUENTIAL, false);
        env.put(ConnectionFactory.LOAD_BALANCING, true);
        env.put(ConnectionFactory.CONNECTION_URLS, "tcp://three:3");
        env.put(ConnectionFactory.PERSISTENT_DELIVERY, true);
        env.put(ConnectionFactory.SELECTOR_AT_BROKER, false);
        env.put(ConnectionFactory.MONITOR_INTERVAL, 11);
        env.put(ConnectionFactory.PING_INTERVAL, 12L);
        env.put(ConnectionFactory.DURABLE_MESSAGE_ORDER, true);
        env.put(ConnectionFactory.DEFAULT_TXN_BATCH_SIZE, 13);
        return env;
    }

    @Test
    public void referenceRebuildsTheSameFactory() throws Exception {
        Hashtable env = serializedSettings();
        // The Reference is tested with three settings beyond those in serializedSettings.
        env.put(ConnectionFactory.INITIAL_CONNECT_TIMEOUT, 5000L);
        env.put(ConnectionFactory.FAULT_TOLERANT_RECONNECT_TIMEOUT, 6000L);
        env.put(ConnectionFactory.LOGIN_SPI, "java.lang.String");
        Reference ref = new TopicConnectionFactory(env).getReference();
        // The Reference names AdministeredObjectFactory as the class JNDI should use to rebuild
        // the object.
        assertEquals(AdministeredObjectFactory.class.getName(), ref.getFactoryClassName());

        TopicConnectionFactory rebuilt = (TopicConnectionFactory)
            new AdministeredObjectFactory().getObjectInstance(ref, null, null, null);
        assertEquals(env, rebuilt.getEnv());
        // A Reference that names any other factory class gives null, which JNDI reads as this
        // factory not handling it.
        assertNull(new AdministeredObjectFactory().getObjectInstance(new Reference("other.Factory"), null, null, null));
    }

    /**
     * Serializes into memory and reads straight back, giving a copy made only through the
     * serialized form.
     */
    private static Object roundTrip(Object factory) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(factory);
        out.close();
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void serializationKeepsEverySetting() throws Exception {
        Hashtable env = serializedSettings();
        assertEquals(env, ((TopicConnectionFactory) roundTrip(new TopicConnectionFactory(env))).getEnv());

        // A plain ConnectionFactory comes back with its settings, and connects.
        Broker broker = Broker.start("0");
        try {
            // The URL points at the local broker, so the copy must still be able to connect.
            ConnectionFactory read = (ConnectionFactory)
                roundTrip(new ConnectionFactory("tcp://127.0.0.1:" + broker.getPort(), "u", "p"));
            assertEquals("u", read.getDefaultUser());
            // Opening and closing a connection shows the copy keeps a usable URL and credentials.
            read.createConnection().close();
        } finally {
            broker.stop();
        }
    }

    @Test
    public void resolvedURLsComeFromConnectionURLsElseBrokerListElseHostAndPort() throws Exception {
        Hashtable env = serializedSettings();
        env.put(ConnectionFactory.CONNECTION_URLS, "tcp://a:1, b");
        TopicConnectionFactory f = new TopicConnectionFactory(env);
        f.resolveConnectionURLs();
        assertArrayEquals(new String[] { "tcp://a:1", "http://b:7" }, (String[]) f.getEnv().get(ConnectionFactory.RESOLVED_URLS));

        // getEnv returns the factory's own table, so removing the key makes the next resolve fall
        // back to the two entries of BROKER_URL.
        f.getEnv().remove(ConnectionFactory.CONNECTION_URLS);
        f.resolveConnectionURLs();
        assertArrayEquals(new String[] { "tcp://one:1", "tcp://two:2" }, (String[]) f.getEnv().get(ConnectionFactory.RESOLVED_URLS));

        // With only a host, port and protocol, the single URL is built from them.
        f = new TopicConnectionFactory("h", 7, "http", "u", "p");
        f.resolveConnectionURLs();
        assertArrayEquals(new String[] { "http://h:7" }, (String[]) f.getEnv().get(ConnectionFactory.RESOLVED_URLS));
    }

    @Test
    public void aLoginSPIThatCannotBeLoadedRefusesTheConnection() throws Exception {
        TopicConnectionFactory f = new TopicConnectionFactory("tcp://localhost:2600");
        f.getEnv().put(ConnectionFactory.LOGIN_SPI, "no.such.LoginSPI");
        try {
            f.createTopicConnection();
            fail("connected without its login SPI");
        } catch (JMSException e) {
            // No broker is started for this URL, and the assertion requires the error to name the
            // SPI class.
            assertTrue(e.getMessage(), e.getMessage().contains("no.such.LoginSPI"));
        }
        f.getEnv().put(ConnectionFactory.LOGIN_SPI, "java.lang.String");
        // A class that loads, even one such as String, is expected to pass this check without an
        // exception.
        f.checkSPILoginBind();
    }
}
