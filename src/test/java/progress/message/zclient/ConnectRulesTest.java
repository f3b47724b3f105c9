/*
 * Drives TopicConnectionFactory against a FakeBroker thread that speaks only enough of the
 * Envelope protocol to answer CONNECT, with a real broker from stubs.Broker as a redirect target.
 * tearDown restores the static SessionConfig.REQUEST_TIMEOUT that one test lowers, then closes the
 * connection, the fake and the broker.
 */
package progress.message.zclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.jms.JMSException;
import javax.jms.TextMessage;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import org.junit.After;
import org.junit.Test;

import progress.message.client.EGeneralException;
import progress.message.jclient.ConnectionFactory;
import progress.message.jclient.TopicConnectionFactory;
import stubs.Broker;

/**
 * How a connect attempt ends: the CONNECT reply statuses the stand-in broker never sends, the
 * retry pass over the URLs and its timeout, and a CONNECT whose reply never comes.
 */
public class ConnectRulesTest
{
    private FakeBroker m_fake;
    private Broker m_broker;
    private TopicConnection m_con;
    /**
     * Read when the test object is built, before a test changes the static, so tearDown can put it
     * back.
     */
    private long m_savedRequestTimeout = SessionConfig.REQUEST_TIMEOUT;

    @After
    public void tearDown() throws Exception
    {
        SessionConfig.REQUEST_TIMEOUT = m_savedRequestTimeout;
        if (m_con != null) m_con.close();
        if (m_fake != null) m_fake.close();
        if (m_broker != null) m_broker.stop();
    }

    /**
     * Accepts connections and, to each CONNECT, replies with the status and text given (no reply
     * when status is negative; the socket is closed at once when text is null).
     */
    static class FakeBroker extends Thread
    {
        /**
         * Port 0 picks a free port, and the socket is bound to loopback only.
         */
        ServerSocket m_server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        /**
         * Counted on the accepting thread and read on the test thread, hence atomic.
         */
        AtomicInteger m_accepted = new AtomicInteger();
        /**
         * Kept so that close can shut every accepted socket.
         */
        List<Socket> m_sockets = new ArrayList<Socket>();
        int m_status;
        String m_text;

        FakeBroker(int status, String text) throws IOException
        {
            m_status = status;
            m_text = text;
            // The thread starts only after the fields above are set, so run sees them.
            start();
        }

        String url()
        {
            return "tcp://127.0.0.1:" + m_server.getLocalPort();
        }

        public void run()
        {
            // The loop ends when accept or a stream call throws IOException, which close causes;
            // the exception ends the thread quietly.
            try
            {
                while (true)
                {
                    Socket s = m_server.accept();
                    m_accepted.incrementAndGet();
                    synchronized (m_sockets)
                    {
                        m_sockets.add(s);
                    }
                    // With null text each connection is closed unread, so every connect attempt
                    // fails at once.
                    if (m_text == null)
                    {
                        s.close();
                        continue;
                    }
                    // One request envelope is read; its tracking value is copied into the reply.
                    Envelope req = Envelope.readFrom(new DataInputStream(s.getInputStream()));
                    // With a negative status the CONNECT is read but never answered, and the
                    // socket stays open.
                    if (m_status < 0)
                        continue;
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    DataOutputStream body = new DataOutputStream(bytes);
                    // The reply body is the status byte, the text in UTF, then a short of 0.
                    body.writeByte(m_status);
                    body.writeUTF(m_text);
                    body.writeShort(0);
                    Envelope reply = new Envelope(Envelope.CONNECT);
                    // The request's tracking value and the reply bit mark this envelope as the
                    // answer to that CONNECT.
                    reply.setTracking(req.getTracking());
                    reply.setReply(true);
                    reply.setMessage(new Message(bytes.toByteArray()));
                    reply.writeTo(new DataOutputStream(s.getOutputStream()));
                }
            }
            catch (IOException e)
            {
            }
        }

        void close() throws Exception
        {
            // Closing the server ends accept, closing the sockets ends any blocked read, and join
            // then waits for run to return.
            m_server.close();
            synchronized (m_sockets)
            {
                for (Socket s : m_sockets)
                    s.close();
            }
            join();
        }
    }

    private TopicConnection connect(String urls, long initialTimeout) throws JMSException
    {
        TopicConnectionFactory f = new TopicConnectionFactory(urls);
        // -1 is used for a single pass over the URLs; a positive value in ms keeps retrying until
        // it has passed, as retryPassAndItsTimeout shows.
        f.getEnv().put(ConnectionFactory.INITIAL_CONNECT_TIMEOUT, initialTimeout);
        return f.createTopicConnection();
    }

    @Test
    public void replyStatuses() throws Exception
    {
        // A failover redirect is followed once, to the URL it names.
        m_broker = Broker.start("0");
        // The redirect reply's text is the real broker's URL.
        m_fake = new FakeBroker(Connection.FAILOVER_REDIRECT, "tcp://127.0.0.1:" + m_broker.getPort());
        m_con = connect(m_fake.url(), -1);
        TopicSession s = m_con.createTopicSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
        TopicSubscriber sub = s.createSubscriber(s.createTopic("t"));
        m_con.start();
        s.createPublisher(s.createTopic("t")).publish(s.createTextMessage("via redirect"));
        // The message goes round through the real broker, so the connection followed the redirect.
        assertEquals("via redirect", ((TextMessage) sub.receive(2000)).getText());
        // The first fake is closed before the field is reassigned, since tearDown closes only the
        // last one.
        m_fake.close();

        // A status the client does not know fails the connect, with the broker's text.
        m_fake = new FakeBroker(9, "odd");
        try
        {
            connect(m_fake.url(), -1);
            fail();
        }
        catch (JMSException e)
        {
            // The linked cause is an EGeneralException whose text ends with " refused: " and the
            // broker's reply text.
            assertTrue(((EGeneralException) e.getLinkedException()).getMessage().endsWith(" refused: odd"));
        }
    }

    @Test
    public void retryPassAndItsTimeout() throws Exception
    {
        m_fake = new FakeBroker(0, null);
        long start = System.currentTimeMillis();
        try
        {
            connect(m_fake.url(), -1);
            fail();
        }
        catch (JMSException e)
        {
        }
        // With -1 the single URL is tried exactly once.
        assertEquals(1, m_fake.m_accepted.get());

        // With a timeout the URLs are tried again, a second apart after the first pass, until
        // the timeout has passed.
        start = System.currentTimeMillis();
        try
        {
            connect(m_fake.url(), 1500);
            fail();
        }
        catch (JMSException e)
        {
        }
        long took = System.currentTimeMillis() - start;
        assertTrue("took " + took, took >= 1500 && took < 4000);
        // The first connect accounts for one accept, hence the minus one; 1500 ms with a second
        // between passes allows 2 to 4 attempts.
        int tries = m_fake.m_accepted.get() - 1;
        assertTrue("tries " + tries, tries >= 2 && tries <= 4);
    }

    @Test
    public void requestWithoutReply() throws Exception
    {
        // 300 ms, which the error message below repeats.
        SessionConfig.REQUEST_TIMEOUT = 300;
        // Status -1 with non-null text: the CONNECT is read but never answered.
        m_fake = new FakeBroker(-1, "");
        long start = System.currentTimeMillis();
        try
        {
            connect(m_fake.url(), -1);
            fail();
        }
        catch (JMSException e)
        {
            assertTrue(e.getMessage(), e.getMessage().startsWith("No reply to CONNECT within 300 ms"));
        }
        // Ending well under 2 s shows that the 300 ms request timeout ended the attempt.
        assertTrue(System.currentTimeMillis() - start < 2000);
    }
}
