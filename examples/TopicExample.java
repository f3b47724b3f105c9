/*
 * Example of the topic client: connects to a broker, subscribes to "example.*", publishes two
 * messages on "example.news", prints what arrives and the first message as XML.
 *
 * Run against the stand-in broker (java stubs/src/stubs/Broker.java 2506) after mvn package:
 *   java -cp "target/classes:target/lib/*" examples/TopicExample.java tcp://localhost:2506
 */

import javax.jms.BytesMessage;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.TopicConnection;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import com.bradetec.util.msgutil.ConverterFactory;

import progress.message.jclient.TopicConnectionFactory;

/**
 * Runs against the broker: the subscriber is made before anything is published, and the connection
 * is closed whatever fails.
 */
public class TopicExample
{
    public static void main(String[] args) throws Exception
    {
        // The first argument is the broker URL; with no arguments the local broker on port 2506 is
        // used.
        String url = args.length > 0 ? args[0] : "tcp://localhost:2506";
        // The connection is created outside the try, so the finally block always has a connection
        // to close; if creation fails, nothing is left open.
        TopicConnection connection = new TopicConnectionFactory(url).createTopicConnection();
        try
        {
            TopicSession session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
            // The subscriber exists before the publishes, so this non-durable subscription can
            // receive both messages.
            TopicSubscriber subscriber = session.createSubscriber(session.createTopic("example.*"));
            TopicPublisher publisher = session.createPublisher(session.createTopic("example.news"));
            // Delivery to the subscriber only begins once the connection is started; before that,
            // receive would return nothing.
            connection.start();

            TextMessage text = session.createTextMessage("Hello from TopicExample");
            text.setStringProperty("sender", "TopicExample");
            publisher.publish(text);
            BytesMessage bytes = session.createBytesMessage();
            // The writes fix the read order: readUTF, then readInt.
            bytes.writeUTF("the answer");
            bytes.writeInt(42);
            publisher.publish(bytes);
            System.out.println("Published two messages to example.news through " + url);

            Message first = null;
            // There is one receive per published message; a 5-second timeout returns null and ends
            // the loop early.
            for (int i = 0; i < 2; i++)
            {
                Message m = subscriber.receive(5000);
                if (m == null)
                {
                    System.out.println("No message arrived within 5 seconds");
                    break;
                }
                // The first arrival is kept so that it can be printed as XML after the loop.
                if (first == null)
                    first = m;
                if (m instanceof TextMessage)
                    System.out.println("Received text on " + m.getJMSDestination() + ": " + ((TextMessage) m).getText());
                else if (m instanceof BytesMessage)
                {
                    BytesMessage b = (BytesMessage) m;
                    // The bytes are read back in the order they were written; reading the int
                    // first would misread them.
                    System.out.println("Received bytes on " + m.getJMSDestination() + ": " + b.readUTF() + " " + b.readInt());
                }
            }
            // When no message arrived, no XML is printed.
            if (first != null)
            {
                System.out.println("The first message as XML:");
                System.out.println(new ConverterFactory().newJMSMessageToXmlConverter().getAsString(first));
            }
        }
        finally
        {
            // Closing the connection also closes its session, subscriber and publisher.
            connection.close();
        }
    }
}
