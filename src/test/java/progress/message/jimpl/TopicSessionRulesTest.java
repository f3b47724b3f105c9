package progress.message.jimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.concurrent.Callable;

import javax.jms.IllegalStateException;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import progress.message.jclient.TopicConnectionFactory;
import stubs.Broker;

/**
 * What the topic API refuses: the JMS calls this client does not offer, each with the exception
 * JMS 1.1 names for it or a JMSException saying it is not supported, and a closed connection.
 */
public class TopicSessionRulesTest {
    private Broker m_broker;
    private javax.jms.TopicConnection m_con;
    private TopicSession m_session;
    private javax.jms.Topic m_topic;

    @Before
    public void setUp() throws Exception {
        m_broker = Broker.start("0");
        m_con = new TopicConnectionFactory("tcp://127.0.0.1:" + m_broker.getPort()).createTopicConnection();
        m_session = m_con.createTopicSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
        m_topic = m_session.createTopic("t");
    }

    @After
    public void tearDown() throws Exception {
        m_con.close();
        m_broker.stop();
    }

    /** Runs call and checks that it throws exactly the exception class given. */
    private static void refused(Class<?> expected, Callable<?> call) throws Exception {
        try {
            call.call();
            fail("no " + expected.getSimpleName());
        } catch (JMSException e) {
            assertEquals(e.getMessage(), expected, e.getClass());
        }
    }

    @Test
    public void unsupportedCalls() throws Exception {
        final TopicSession s = m_session;
        refused(InvalidDestinationException.class, () -> s.createTopic("$Q.q"));
        // The client ID is fixed once a session has been made.
        refused(IllegalStateException.class, () -> { m_con.setClientID("late"); return null; });

        // A publisher made for a topic takes no other; one made without needs one each time.
        try {
            s.createPublisher(m_topic).publish(m_topic, s.createMessage());
            fail();
        } catch (UnsupportedOperationException e) {
        }
        try {
            s.createPublisher(null).publish(s.createMessage());
            fail();
        } catch (UnsupportedOperationException e) {
        }
    }

    @Test
    public void closedConnectionRefusesUse() throws Exception {
        final TopicSubscriber sub = m_session.createSubscriber(m_topic);
        final TopicPublisher pub = m_session.createPublisher(m_topic);
        final javax.jms.Message msg = m_session.createMessage();
        final javax.jms.Message[] received = new javax.jms.Message[1];
        Thread receiver = new Thread() {
            public void run() {
                try {
                    received[0] = sub.receive();
                } catch (JMSException e) {
                }
            }
        };
        receiver.start();
        while (receiver.getState() != Thread.State.WAITING)
            Thread.sleep(5);
        m_con.close();
        receiver.join(2000);
        assertFalse(receiver.isAlive());
        assertNull(received[0]);
        m_con.close();
        refused(IllegalStateException.class, () -> m_con.createTopicSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE));
        refused(IllegalStateException.class, () -> { m_con.start(); return null; });
        refused(IllegalStateException.class, () -> m_con.getMetaData());
        refused(IllegalStateException.class, () -> m_session.createTextMessage());
        refused(IllegalStateException.class, () -> { pub.publish(msg); return null; });
        refused(IllegalStateException.class, () -> sub.receiveNoWait());
    }
}
