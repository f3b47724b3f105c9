/*
 * Starts a Broker from the stubs package on a port the system picks and connects through
 * TopicConnectionFactory, then checks topic delivery with '*' and '#' patterns, holding of
 * messages while the connection is stopped, noLocal subscribers with a listener, connecting
 * through a URL list, redirects, login refusal, reconnecting to a restarted broker and the
 * exception listener. tearDown closes connections before stopping brokers, and touches each field
 * only when a test has set it.
 */
package progress.message.jimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.BytesMessage;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.JMSSecurityException;
import javax.jms.MessageListener;
import javax.jms.TextMessage;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import org.junit.After;
import org.junit.Test;

import progress.message.client.EUserAlreadyConnected;
import progress.message.jclient.ConnectionFactory;
import progress.message.jclient.MultipartMessage;
import progress.message.jclient.Part;
import progress.message.jclient.TopicConnectionFactory;
import progress.message.zclient.Connection;
import stubs.Broker;

/**
 * The two jobs of the topic connection, through TopicConnectionFactory against the stand-in
 * broker: publish and subscribe, and connecting through a list of URLs.
 */
public class TopicConnectionTest {
    private Broker m_broker, m_other;
    private javax.jms.TopicConnection m_con, m_con2;

    @After
    public void tearDown() throws Exception {
        if (m_con != null) m_con.close();
        if (m_con2 != null) m_con2.close();
        if (m_broker != null) m_broker.stop();
        if (m_other != null) m_other.stop();
    }

    private static String url(Broker b) {
        return "tcp://127.0.0.1:" + b.getPort();
    }

    private static String text(javax.jms.Message m) throws JMSException {
        // A null message passes through as null, so a missed receive fails the equality check
        // instead of throwing.
        return m == null ? null : ((TextMessage) m).getText();
    }

    @Test
    public void publishAndSubscribe() throws Exception {
        // "--user u:pw" gives the broker that login, which the connection then uses.
        m_broker = Broker.start("0", "--user", "u:pw");
        TopicConnectionFactory f = new TopicConnectionFactory(url(m_broker));
        m_con = f.createTopicConnection("u", "pw");
        assertEquals("1.1", m_con.getMetaData().getJMSVersion());
        TopicSession s = m_con.createTopicSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
        // Five subscribers on one session: one-level '*', multi-level '#', two on the exact topic
        // and a noLocal one on the exact topic.
        TopicSubscriber one = s.createSubscriber(s.createTopic("news.*"));
        TopicSubscriber many = s.createSubscriber(s.createTopic("news.#"));
        TopicSubscriber exact = s.createSubscriber(s.createTopic("news.sport"));
        TopicSubscriber exact2 = s.createSubscriber(s.createTopic("news.sport"));
        TopicSubscriber noLocal = s.createSubscriber(s.createTopic("news.sport"), null, true);
        TopicPublisher sport = s.createPublisher(s.createTopic("news.sport"));

        // Held until start.
        sport.publish(s.createTextMessage("early"));
        // Before start nothing is delivered, so a 200 ms receive returns null.
        assertNull(one.receive(200));
        // Starting releases the held message to every matching subscriber; exact2 is then closed
        // while exact keeps the same topic.
        m_con.start();
        assertEquals("early", text(one.receive(2000)));
        assertEquals("early", text(many.receive(2000)));
        assertEquals("early", text(exact.receive(2000)));
        assertEquals("early", text(exact2.receive(2000)));
        exact2.close();

        // Held again while stopped.
        m_con.stop();
        BytesMessage bytes = s.createBytesMessage();
        bytes.writeUTF("b");
        bytes.writeInt(7);
        sport.publish(bytes);
        // While stopped, the bytes message is held and arrives only after the next start, with its
        // UTF and int read back in order.
        assertNull(exact.receive(200));
        m_con.start();
        BytesMessage got = (BytesMessage) exact.receive(2000);
        assertEquals("b", got.readUTF());
        assertEquals(7, got.readInt());
        assertTrue(one.receive(2000) instanceof BytesMessage);
        assertTrue(many.receive(2000) instanceof BytesMessage);

        // '#' takes more than one level, '*' only one.
        TopicPublisher deep = s.createPublisher(s.createTopic("news.sport.golf"));
        XMLMessage xml = new XMLMessage();
        xml.setText("<a>x</a>");
        deep.publish(xml);
        // news.sport.golf reaches '#' but not '*', which is why one has nothing at the end; the
        // XMLMessage arrives as the jclient XMLMessage type.
        javax.jms.Message m = many.receive(2000);
        assertTrue(m instanceof progress.message.jclient.XMLMessage);
        assertEquals("<a>x</a>", text(m));
        MultipartMessage mp = new progress.message.jimpl.MultipartMessage();
        mp.addPart(new Part("part one", "text/plain"));
        deep.publish(mp);
        assertEquals("part one", ((MultipartMessage) many.receive(2000)).getPart(0).getContent());
        assertNull(one.receiveNoWait());

        // noLocal: only another connection's messages, here through a MessageListener.
        assertNull(noLocal.receiveNoWait());
        final BlockingQueue<javax.jms.Message> heard = new ArrayBlockingQueue<javax.jms.Message>(5);
        noLocal.setMessageListener(new MessageListener() {
            public void onMessage(javax.jms.Message message) {
                heard.add(message);
            }
        });
        // A second connection with the same login publishes, so both the noLocal listener and the
        // exact subscriber receive the message.
        m_con2 = f.createTopicConnection("u", "pw");
        TopicSession s2 = m_con2.createTopicSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
        s2.createPublisher(s2.createTopic("news.sport")).publish(s2.createTextMessage("other"));
        assertEquals("other", text(heard.poll(2, TimeUnit.SECONDS)));
        assertEquals("other", text(exact.receive(2000)));

        // The broker keeps a pattern while any subscriber of the connection still uses it.
        one.close();
        many.close();
        // With the '*' and '#' subscribers closed, the exact subscriber still receives.
        s2.createPublisher(s2.createTopic("news.sport")).publish(s2.createTextMessage("last"));
        assertEquals("last", text(exact.receive(2000)));
    }

    @Test
    public void connectThroughUrls() throws Exception {
        m_broker = Broker.start("0");
        // A free port is bound and closed again, so a connect to deadUrl is refused.
        ServerSocket dead = new ServerSocket(0);
        String deadUrl = "tcp://127.0.0.1:" + dead.getLocalPort();
        dead.close();

        // An unreachable first URL, then a live one.
        TopicConnectionFactory f = new TopicConnectionFactory(deadUrl + "," + url(m_broker), "cid", "u", "p");
        // The factory carries connect ID "cid" and tries deadUrl first, so this connection
        // succeeds only by moving on to the broker's URL.
        m_con = f.createTopicConnection();
        roundTrip(m_con);

        // The same connect ID again is refused.
        try {
            // A second connection with the same connect ID fails with a JMSException whose linked
            // exception is EUserAlreadyConnected.
            f.createTopicConnection();
            fail();
        } catch (JMSException e) {
            assertTrue(e.getLinkedException() instanceof EUserAlreadyConnected);
        }

        // A broker redirecting clients that allow load balancing: each connect lands on the target.
        m_other = Broker.start("0", "--redirect", url(m_broker), "--user", "a:b");
        f = new TopicConnectionFactory(url(m_other));
        f.getEnv().put(ConnectionFactory.LOAD_BALANCING, Boolean.TRUE);
        TopicSession s = m_con.createTopicSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
        // The subscriber is on m_con, which is connected to m_broker, so each of the 20 messages
        // reaching it shows that that round's publisher ended up on m_broker.
        TopicSubscriber sub = s.createSubscriber(s.createTopic("r"));
        for (int i = 0; i < 20; i++) {
            m_con2 = f.createTopicConnection("a", "b");
            TopicSession s2 = m_con2.createTopicSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
            s2.createPublisher(s2.createTopic("r")).publish(s2.createTextMessage("at the target " + i));
            assertEquals("at the target " + i, text(sub.receive(2000)));
            m_con2.close();
        }
        // the connection keeps its load-balancing setting after the redirect
        Connection redirected = new Connection(null, "a", "b", null, new Hashtable());
        redirected.setEnableLoadBalancing(true);
        redirected.connect(new String[] { url(m_other) });
        assertTrue(redirected.isLoadBalancingEnabled());
        redirected.close();

        // A login the broker refuses.
        try {
            // A wrong password for the user m_other knows is refused with JMSSecurityException.
            new TopicConnectionFactory(url(m_other)).createTopicConnection("a", "wrong");
            fail();
        } catch (JMSSecurityException e) {
        }
    }

    /**
     * Subscribes before starting and publishing so the message has a receiver, then closes the
     * session while leaving the connection open and started.
     */
    private static void roundTrip(javax.jms.TopicConnection con) throws JMSException {
        TopicSession s = con.createTopicSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
        javax.jms.Topic t = s.createTopic("t");
        TopicSubscriber sub = s.createSubscriber(t);
        con.start();
        s.createPublisher(t).publish(s.createTextMessage("hi"));
        assertEquals("hi", text(sub.receive(2000)));
        s.close();
    }

    @Test
    public void lostConnectionReconnects() throws Exception {
        m_broker = Broker.start("0");
        int port = m_broker.getPort();
        TopicConnectionFactory f = new TopicConnectionFactory(url(m_broker));
        f.getEnv().put(ConnectionFactory.FAULT_TOLERANT_RECONNECT_TIMEOUT, 5000);
        m_con = f.createTopicConnection();
        TopicSession s = m_con.createTopicSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
        TopicSubscriber sub = s.createSubscriber(s.createTopic("t"));
        TopicPublisher pub = s.createPublisher(s.createTopic("t"));
        m_con.start();
        m_broker.stop();
        // The new broker takes the old port, so the client can reconnect to the same URL.
        m_broker = Broker.start(String.valueOf(port));
        long end = System.currentTimeMillis() + 5000;
        // Publishing may throw while the client is reconnecting; each failure waits 100 ms, each
        // success waits up to 200 ms for delivery, and the loop fails once five seconds have
        // passed.
        while (true) {
            try {
                pub.publish(s.createTextMessage("again"));
                javax.jms.Message m = sub.receive(200);
                if (m != null) {
                    assertEquals("again", text(m));
                    break;
                }
            } catch (JMSException e) {
                Thread.sleep(100);
            }
            assertTrue("no reconnect", System.currentTimeMillis() < end);
        }
    }

    @Test
    public void lostConnectionTellsExceptionListener() throws Exception {
        m_broker = Broker.start("0");
        // The connection is never started; stopping the broker alone must reach the listener
        // within two seconds.
        m_con = new TopicConnectionFactory(url(m_broker)).createTopicConnection();
        final BlockingQueue<JMSException> heard = new ArrayBlockingQueue<JMSException>(5);
        m_con.setExceptionListener(new ExceptionListener() {
            public void onException(JMSException e) {
                heard.add(e);
            }
        });
        m_broker.stop();
        assertTrue(heard.poll(2, TimeUnit.SECONDS) != null);
    }
}
