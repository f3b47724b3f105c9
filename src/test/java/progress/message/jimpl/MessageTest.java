/*
 * Sends each message kind through marshal, the Envelope's writeTo and readFrom, and then
 * unmarshal, so only what the wire form holds survives, and checks the JMS headers, typed
 * properties and body on the far side. Received messages must be read-only until clearBody or
 * clearProperties, and a separate test walks the property conversions, including which failures
 * come as MessageFormatException and which as NumberFormatException from parsing strings.
 */
package progress.message.jimpl;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Collections;
import java.util.Arrays;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotWriteableException;

import org.junit.Test;

import progress.message.jclient.Part;
import progress.message.zclient.Envelope;

/**
 * Messages through marshal, the frame's wire form and unmarshal; headers and JMS 1.1 properties.
 */
public class MessageTest {
    /**
     * The envelope gets a publish type and subject before writeTo, as a published frame would, and
     * the result is parsed from the written bytes rather than reused from memory.
     */
    private static Message overTheWire(Message msg) throws Exception {
        Envelope e = msg.marshal();
        e.setType(Envelope.PUBLISH);
        e.setSubject("a.b");
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        e.writeTo(new DataOutputStream(bo));
        return Message.unmarshal(Envelope.readFrom(new DataInputStream(new ByteArrayInputStream(bo.toByteArray()))));
    }

    @Test
    public void textMessageArrivesWithHeadersPropertiesAndBody() throws Exception {
        TextMessage t = new TextMessage();
        t.setText("h\u00e9llo");
        t.setJMSMessageID("ID:1");
        t.setJMSTimestamp(99L);
        // The 0xff byte checks that correlation bytes above 127 survive unchanged.
        t.setJMSCorrelationIDAsBytes(new byte[] { 1, (byte) 0xff });
        t.setJMSReplyTo(new Queue("q"));
        t.setJMSDestination(new Topic("a.b"));
        t.setJMSType("kind");
        t.setJMSRedelivered(true);
        t.setJMSDeliveryMode(DeliveryMode.PERSISTENT);
        t.setJMSExpiration(12345L);
        t.setJMSPriority(7);
        t.setIntProperty("i", 5);
        // A property set to null still exists after the trip and reads back as null.
        t.setStringProperty("s", null);
        t.setDoubleProperty("d", 1.5);

        Message r = overTheWire(t);
        assertTrue(r instanceof TextMessage);
        assertEquals("h\u00e9llo", ((TextMessage) r).getText());
        assertEquals("ID:1", r.getJMSMessageID());
        assertEquals(99L, r.getJMSTimestamp());
        assertTrue(Arrays.equals(new byte[] { 1, (byte) 0xff }, r.getJMSCorrelationIDAsBytes()));
        assertEquals("q", ((javax.jms.Queue) r.getJMSReplyTo()).getQueueName());
        assertEquals("a.b", ((javax.jms.Topic) r.getJMSDestination()).getTopicName());
        assertEquals("kind", r.getJMSType());
        assertTrue(r.getJMSRedelivered());
        assertEquals(DeliveryMode.PERSISTENT, r.getJMSDeliveryMode());
        assertEquals(12345L, r.getJMSExpiration());
        // An expiration of 0 is kept on the envelope label as -1.
        r.setJMSExpiration(0L);
        assertEquals(-1L, r.m_zenvelope.getLabel().getExpirationTime());
        assertEquals(7, r.getJMSPriority());
        // Property names come back in the order they were set.
        assertEquals(Arrays.asList("i", "s", "d"), Collections.list(r.getPropertyNames()));
        assertEquals(Integer.valueOf(5), r.getObjectProperty("i"));
        assertTrue(r.propertyExists("s"));
        assertNull(r.getStringProperty("s"));
        assertEquals(1.5, r.getDoubleProperty("d"), 0);

        // received: body and properties read-only until cleared
        try {
            ((TextMessage) r).setText("x");
            fail();
        } catch (MessageNotWriteableException expected) {
        }
        // Properties of a received message are read-only too; clearProperties both empties them
        // and makes them writable, so only j is listed afterwards.
        try {
            r.setIntProperty("j", 1);
            fail();
        } catch (MessageNotWriteableException expected) {
        }
        r.clearProperties();
        r.setIntProperty("j", 1);
        r.clearBody();
        ((TextMessage) r).setText("x");
        assertEquals(Collections.singletonList("j"), Collections.list(r.getPropertyNames()));
    }

    @Test
    public void everyKindArrivesAsItsKind() throws Exception {
        MultipartMessage mp = new MultipartMessage();
        Part bin = new Part(new byte[] { 1, 2, 3 }, "application/octet-stream");
        bin.getHeader().setContentId("id2");
        bin.getHeader().setHeaderField("X-Note", "n");
        mp.addPart(new Part("<a/>", "text/xml"));
        mp.addPart(bin);
        MultipartMessage rm = (MultipartMessage) overTheWire(mp);
        assertEquals(2, rm.getPartCount());
        assertEquals("<a/>", rm.getPart(0).getContent());
        assertEquals("text/xml", rm.getPart(0).getHeader().getContentType());
        assertTrue(Arrays.equals(new byte[] { 1, 2, 3 }, (byte[]) rm.getPart(1).getContent()));
        assertEquals("id2", rm.getPart(1).getHeader().getContentId());
        assertEquals("n", rm.getPart(1).getHeader().getHeaderField("X-Note"));
        // A part's header names list Content-Type first, then the other fields in the order they
        // were set.
        assertEquals(Arrays.asList("Content-Type", "Content-ID", "X-Note"),
            Collections.list(rm.getPart(1).getHeader().getHeaderFieldNames()));

        BytesMessage b = new BytesMessage();
        b.writeInt(7);
        b.writeUTF("abc");
        BytesMessage rb = (BytesMessage) overTheWire(b);
        // Body length is 4 for the int plus 7 for writeUTF("abc").
        assertEquals(11, rb.getBodyLength());
        assertEquals(7, rb.readInt());
        assertEquals("abc", rb.readUTF());

        XMLMessage x = new XMLMessage();
        x.setText("<a/>");
        assertEquals("<a/>", ((XMLMessage) overTheWire(x)).getText());
        // A plain Message comes back as exactly Message, not a subclass.
        assertEquals(Message.class, overTheWire(new Message()).getClass());
    }

    @Test
    public void propertyConversionsFollowJms11() throws Exception {
        Message m = new Message();
        m.setByteProperty("b", (byte) 3);
        m.setFloatProperty("f", 2.5f);
        m.setStringProperty("s", "12");
        m.setBooleanProperty("t", true);
        m.setLongProperty("l", 1L << 40);
        m.setStringProperty("w", "word");

        // A byte property widens to long and short, a float to double, and the numeric string "12"
        // parses as both int and float.
        assertEquals(3L, m.getLongProperty("b"));
        assertEquals(3, m.getShortProperty("b"));
        assertEquals(2.5, m.getDoubleProperty("f"), 0);
        assertEquals(12, m.getIntProperty("s"));
        assertEquals(12.0f, m.getFloatProperty("s"), 0);
        assertEquals("true", m.getStringProperty("t"));
        assertEquals("1099511627776", m.getStringProperty("l"));
        // A string other than "true", or a missing name, reads as false, and a missing name reads
        // as a null string.
        assertFalse(m.getBooleanProperty("s"));
        assertFalse(m.getBooleanProperty("missing"));
        assertNull(m.getStringProperty("missing"));

        // Each pair is a property name and a target type: byte as boolean or float, float as long,
        // long as int, boolean as byte and long as double, each refused with
        // MessageFormatException.
        String[][] refused = { { "b", "boolean" }, { "b", "float" }, { "f", "long" }, { "l", "int" },
            { "t", "byte" }, { "l", "double" } };
        for (String[] r : refused) {
            try {
                getAs(m, r[0], r[1]);
                fail(r[0] + " as " + r[1]);
            } catch (MessageFormatException expected) {
            }
        }
        // Failures while parsing a string surface as NumberFormatException: "word" as int, a
        // missing name as byte, and "300" as byte, which is beyond the byte range.
        for (String[] r : new String[][] { { "w", "int" }, { "missing", "byte" }, { "s", "byte2" } }) {
            try {
                getAs(m, r[0], r[1]);
                fail(r[0] + " as " + r[1]);
            } catch (NumberFormatException expected) {
            }
        }
        try {
            // A plain Object is refused as an object property, while a Short stored that way reads
            // back as int 4.
            m.setObjectProperty("o", new Object());
            fail();
        } catch (MessageFormatException expected) {
        }
        m.setObjectProperty("o", Short.valueOf((short) 4));
        assertEquals(4, m.getIntProperty("o"));
    }

    /**
     * Maps a type word to the matching getter; "byte2" first overwrites the property with "300",
     * and any word not matched falls through to getDoubleProperty.
     */
    private static Object getAs(Message m, String name, String type) throws JMSException {
        if (type.equals("boolean"))
            return m.getBooleanProperty(name);
        if (type.equals("byte"))
            return m.getByteProperty(name);
        if (type.equals("byte2")) {
            m.setStringProperty(name, "300");
            return m.getByteProperty(name);
        }
        if (type.equals("int"))
            return m.getIntProperty(name);
        if (type.equals("long"))
            return m.getLongProperty(name);
        if (type.equals("float"))
            return m.getFloatProperty(name);
        return m.getDoubleProperty(name);
    }
}
