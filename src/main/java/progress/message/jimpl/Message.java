/*
 * Keeps the JMS headers and typed properties in fields, except delivery mode, expiration and
 * priority, which live in the envelope's Label. marshal serialises the type code, the field
 * headers, the priority and the property map into the envelope's properties block, calls the
 * writeBody hook, and returns a copy of the envelope. unmarshal reads that block back in the same
 * order, uses the type code to pick the class to build, lets readBody read the body, and leaves
 * body and properties read-only. The write and read sides must keep their field order identical,
 * or every later field is misread. Property getters apply JMS conversion rules to the stored boxed
 * values.
 */
package progress.message.jimpl;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotWriteableException;

import progress.message.client.prAccessor;
import progress.message.zclient.Envelope;
import progress.message.zclient.Label;

/**
 * A JMS message over a client envelope: headers in the envelope's Label and properties block,
 * the body in the envelope's Message. Type codes: 1 Message, 2 Bytes, 3 Text, 4 XML, 5 Multipart.
 */
public class Message implements javax.jms.Message, Cloneable {
    /**
     * Set by unmarshal and cleared only by clearBody; checkBodyWritable throws while it is true.
     */
    protected boolean m_bodyReadOnly;
    /**
     * Holds the Label, the properties block and the body; protectedClone gives each copy its own
     * envelope.
     */
    protected Envelope m_zenvelope;

    /**
     * Type code written first into the properties block; unmarshal uses it to choose the class to
     * build.
     */
    private short m_msgType;
    /**
     * Set by unmarshal; setProperty refuses writes while it is true, and clearProperties resets
     * it.
     */
    private boolean m_propertiesReadOnly;
    private String m_messageID;
    private long m_timestamp;
    private String m_correlationID;
    private Destination m_replyTo;
    private Destination m_destination;
    private String m_jmsType;
    private boolean m_redelivered;
    /**
     * Insertion order is kept, so marshal writes and getPropertyNames lists properties in the
     * order they were first set. Values are boxed primitives, String, or null when
     * setStringProperty was given null.
     */
    private LinkedHashMap<String, Object> m_properties = new LinkedHashMap<String, Object>();

    // Value tags of the properties block.
    private static final byte T_BOOLEAN = 1, T_BYTE = 2, T_SHORT = 3, T_INT = 4, T_LONG = 5,
        T_FLOAT = 6, T_DOUBLE = 7, T_STRING = 8, T_NULL = 9;
    // Destination tags of the properties block.
    private static final byte D_NONE = 0, D_TOPIC = 1, D_QUEUE = 2;

    public Message() {
        this((short) 1);
    }

    /**
     * Subclasses pass their own type code; each new message starts with an empty envelope.
     */
    protected Message(short type) {
        m_msgType = type;
        m_zenvelope = new Envelope();
    }

    /**
     * Wraps a received envelope; unmarshal fills the rest in from its properties block.
     */
    protected Message(Envelope envelope) {
        // m_msgType stays 0 here; unmarshal sets it after construction.
        m_zenvelope = envelope;
    }

    /**
     * A copy of msg's headers, properties and flags that shares msg's envelope; the caller puts
     * a copy of the envelope in its place.
     */
    protected Message(Message msg) {
        m_bodyReadOnly = msg.m_bodyReadOnly;
        m_zenvelope = msg.m_zenvelope;
        m_msgType = msg.m_msgType;
        m_propertiesReadOnly = msg.m_propertiesReadOnly;
        m_messageID = msg.m_messageID;
        m_timestamp = msg.m_timestamp;
        m_correlationID = msg.m_correlationID;
        m_replyTo = msg.m_replyTo;
        m_destination = msg.m_destination;
        m_jmsType = msg.m_jmsType;
        m_redelivered = msg.m_redelivered;
        // A new map, so properties set on either message later stay apart; the header fields
        // copied above are Strings or shared Destination references.
        m_properties = new LinkedHashMap<String, Object>(msg.m_properties);
    }

    /**
     * Writes the type code, the headers that are not in the Label (and the priority, which the
     * Label does not carry on the wire), the properties and, for text, XML and multipart
     * messages, the body into the envelope, and returns a copy of the envelope to send. Later
     * changes to this message do not reach the copy.
     */
    public Envelope marshal() throws JMSException {
        try {
            progress.message.zclient.Message b = new progress.message.zclient.Message();
            // The type code goes first because unmarshal needs it before it can build the right
            // class.
            b.writeShort(m_msgType);
            // writeString adds a presence flag, so a null header reads back as null, not as an
            // empty string.
            writeString(b, m_messageID);
            b.writeLong(m_timestamp);
            writeString(b, m_correlationID);
            // Only Queue and Topic keep a name; any other Destination is written as none and reads
            // back as null.
            writeDestination(b, m_replyTo);
            writeDestination(b, m_destination);
            writeString(b, m_jmsType);
            b.writeBoolean(m_redelivered);
            // unmarshal reads this byte and puts it back into the receiving Label with
            // setPriority.
            b.writeByte(m_zenvelope.getLabel().getPriority());
            // The count comes first so unmarshal knows how many name and value pairs follow.
            b.writeInt(m_properties.size());
            for (Map.Entry<String, Object> e : m_properties.entrySet()) {
                b.writeUTF(e.getKey());
                writeValue(b, e.getValue());
            }
            // The block is rebuilt whole on each call, so a second marshal reflects the current
            // headers and properties.
            m_zenvelope.setProperties(b.toByteArray());
            // Runs after the properties block is set; the base hook writes nothing.
            writeBody();
            // The caller gets a copy, so this message keeps its own envelope for further edits.
            return (Envelope) m_zenvelope.protectedClone();
        } catch (IOException e) {
            throw JMSExceptionUtil.createJMSException(e);
        }
    }

    /**
     * Builds the message of the right kind from a received envelope; body and properties are
     * read-only.
     */
    public static Message unmarshal(Envelope envelope) throws JMSException {
        try {
            // Reads from the envelope's properties bytes, in the order marshal wrote them.
            progress.message.zclient.Message b = new progress.message.zclient.Message(envelope.getProperties());
            short type = b.readShort();
            Message msg;
            // Example: type 3 builds a TextMessage; type 0 or 6 throws MessageFormatException,
            // which is not an IOException and so passes the catch below unchanged.
            switch (type) {
                case 1: msg = new Message(envelope); break;
                case 2: msg = new BytesMessage(envelope); break;
                case 3: msg = new TextMessage(envelope); break;
                case 4: msg = new XMLMessage(envelope); break;
                case 5: msg = new MultipartMessage(envelope); break;
                default: throw new MessageFormatException("unknown message type " + type);
            }
            // Needed because the envelope constructor leaves the type code unset.
            msg.m_msgType = type;
            msg.m_messageID = readString(b);
            msg.m_timestamp = b.readLong();
            msg.m_correlationID = readString(b);
            msg.m_replyTo = readDestination(b);
            msg.m_destination = readDestination(b);
            msg.m_jmsType = readString(b);
            msg.m_redelivered = b.readBoolean();
            // Restores the priority that marshal copied out of the sending Label.
            envelope.getLabel().setPriority(b.readByte());
            // A count of zero or less reads no pairs; a repeated name keeps the later value.
            for (int n = b.readInt(); n > 0; n--) {
                String name = b.readUTF();
                msg.m_properties.put(name, readValue(b));
            }
            // readBody reads from byte 0, and the second rewind leaves later readers of the body
            // at the start, however much readBody consumed.
            envelope.getMessage().gotoByte(0);
            msg.readBody();
            envelope.getMessage().gotoByte(0);
            // A received message stays read-only until clearBody or clearProperties is called.
            msg.m_bodyReadOnly = true;
            msg.m_propertiesReadOnly = true;
            return msg;
        } catch (IOException e) {
            // A short or corrupt block, or an unknown property tag from readValue, ends here and
            // is wrapped with the IOException linked.
            throw JMSExceptionUtil.createJMSException(e);
        }
    }

    /**
     * Writes the body of text, XML and multipart messages into the envelope's Message; other
     * kinds keep their body there already.
     */
    void writeBody() throws IOException {
    }

    /**
     * Reads the body that writeBody wrote, from the start of the envelope's Message.
     */
    void readBody() throws IOException {
    }

    /**
     * Null is written as just the false flag; otherwise the flag is followed by the UTF string.
     */
    private static void writeString(progress.message.zclient.Message b, String s) throws IOException {
        b.writeBoolean(s != null);
        if (s != null)
            b.writeUTF(s);
    }

    private static String readString(progress.message.zclient.Message b) throws IOException {
        return b.readBoolean() ? b.readUTF() : null;
    }

    /**
     * Queue is tested before Topic, so an object that is both is written as a queue.
     */
    private static void writeDestination(progress.message.zclient.Message b, Destination d) throws IOException, JMSException {
        if (d instanceof javax.jms.Queue) {
            b.writeByte(D_QUEUE);
            b.writeUTF(((javax.jms.Queue) d).getQueueName());
        } else if (d instanceof javax.jms.Topic) {
            b.writeByte(D_TOPIC);
            b.writeUTF(((javax.jms.Topic) d).getTopicName());
        } else
            b.writeByte(D_NONE);
    }

    /**
     * Names come back as this package's Queue or Topic; D_NONE or any other kind byte yields null.
     */
    private static Destination readDestination(progress.message.zclient.Message b) throws IOException {
        byte kind = b.readByte();
        if (kind == D_QUEUE)
            return new Queue(b.readUTF());
        if (kind == D_TOPIC)
            return new Topic(b.readUTF());
        return null;
    }

    /**
     * Any value not matched below, null included, is written as T_NULL and reads back as null.
     */
    private static void writeValue(progress.message.zclient.Message b, Object v) throws IOException {
        if (v instanceof Boolean) { b.writeByte(T_BOOLEAN); b.writeBoolean(((Boolean) v).booleanValue()); }
        else if (v instanceof Byte) { b.writeByte(T_BYTE); b.writeByte(((Byte) v).byteValue()); }
        else if (v instanceof Short) { b.writeByte(T_SHORT); b.writeShort(((Short) v).shortValue()); }
        else if (v instanceof Integer) { b.writeByte(T_INT); b.writeInt(((Integer) v).intValue()); }
        else if (v instanceof Long) { b.writeByte(T_LONG); b.writeLong(((Long) v).longValue()); }
        else if (v instanceof Float) { b.writeByte(T_FLOAT); b.writeFloat(((Float) v).floatValue()); }
        else if (v instanceof Double) { b.writeByte(T_DOUBLE); b.writeDouble(((Double) v).doubleValue()); }
        else if (v instanceof String) { b.writeByte(T_STRING); b.writeUTF((String) v); }
        else b.writeByte(T_NULL);
    }

    /**
     * An unknown tag throws an IOException, which unmarshal turns into a JMSException.
     */
    private static Object readValue(progress.message.zclient.Message b) throws IOException {
        byte tag = b.readByte();
        switch (tag) {
            case T_BOOLEAN: return Boolean.valueOf(b.readBoolean());
            case T_BYTE: return Byte.valueOf(b.readByte());
            case T_SHORT: return Short.valueOf(b.readShort());
            case T_INT: return Integer.valueOf(b.readInt());
            case T_LONG: return Long.valueOf(b.readLong());
            case T_FLOAT: return Float.valueOf(b.readFloat());
            case T_DOUBLE: return Double.valueOf(b.readDouble());
            case T_STRING: return b.readUTF();
            case T_NULL: return null;
            default: throw new IOException("unknown property tag " + tag);
        }
    }

    public int getBodySize() {
        return m_zenvelope.getMessage().cap();
    }

    /**
     * A copy with a property map of its own, whose body shares this body's bytes until either
     * side writes.
     */
    public Object protectedClone() {
        try {
            // The shallow clone shares header fields and flags; the map and envelope are then
            // replaced.
            Message msg = (Message) super.clone();
            msg.m_properties = new LinkedHashMap<String, Object>(m_properties);
            // Without this the two messages would share one envelope and one Label, so priority or
            // expiration set on one would show on the other.
            msg.m_zenvelope = (Envelope) m_zenvelope.protectedClone();
            return msg;
        } catch (CloneNotSupportedException e) {
            // Message implements Cloneable, so this branch is not reached in practice.
            throw new InternalError(e.toString());
        }
    }

    @Override
    public String getJMSMessageID() throws JMSException {
        return m_messageID;
    }

    @Override
    public void setJMSMessageID(String id) throws JMSException {
        m_messageID = id;
    }

    @Override
    public long getJMSTimestamp() throws JMSException {
        return m_timestamp;
    }

    @Override
    public void setJMSTimestamp(long timestamp) throws JMSException {
        m_timestamp = timestamp;
    }

    /**
     * The correlation ID as bytes, one byte per char (ISO-8859-1), so bytes set come back as set.
     */
    @Override
    public byte[] getJMSCorrelationIDAsBytes() throws JMSException {
        return m_correlationID == null ? null : m_correlationID.getBytes(StandardCharsets.ISO_8859_1);
    }

    @Override
    public void setJMSCorrelationIDAsBytes(byte[] correlationID) throws JMSException {
        m_correlationID = correlationID == null ? null : new String(correlationID, StandardCharsets.ISO_8859_1);
    }

    @Override
    public void setJMSCorrelationID(String correlationID) throws JMSException {
        m_correlationID = correlationID;
    }

    @Override
    public String getJMSCorrelationID() throws JMSException {
        return m_correlationID;
    }

    @Override
    public Destination getJMSReplyTo() throws JMSException {
        return m_replyTo;
    }

    @Override
    public void setJMSReplyTo(Destination replyTo) throws JMSException {
        m_replyTo = replyTo;
    }

    @Override
    public Destination getJMSDestination() throws JMSException {
        return m_destination;
    }

    @Override
    public void setJMSDestination(Destination destination) throws JMSException {
        m_destination = destination;
    }

    @Override
    public int getJMSDeliveryMode() throws JMSException {
        // The Label keeps only a persistent flag, so the mode is rebuilt from it.
        return m_zenvelope.getLabel().isPersistent() ? DeliveryMode.PERSISTENT : DeliveryMode.NON_PERSISTENT;
    }

    @Override
    public void setJMSDeliveryMode(int deliveryMode) throws JMSException {
        // Any value other than PERSISTENT, such as 99, is stored as non-persistent.
        m_zenvelope.getLabel().setPersistent(deliveryMode == DeliveryMode.PERSISTENT);
    }

    @Override
    public boolean getJMSRedelivered() throws JMSException {
        return m_redelivered;
    }

    @Override
    public void setJMSRedelivered(boolean redelivered) throws JMSException {
        m_redelivered = redelivered;
    }

    @Override
    public String getJMSType() throws JMSException {
        return m_jmsType;
    }

    @Override
    public void setJMSType(String type) throws JMSException {
        m_jmsType = type;
    }

    /**
     * 0 when the message does not expire (the Label holds -1 then).
     */
    @Override
    public long getJMSExpiration() throws JMSException {
        long t = m_zenvelope.getLabel().getExpirationTime();
        return t == -1 ? 0 : t;
    }

    @Override
    public void setJMSExpiration(long expiration) throws JMSException {
        // Maps 0 to -1, so setting 0 reads back as 0 through getJMSExpiration.
        m_zenvelope.getLabel().setExpirationTime(expiration == 0 ? -1 : expiration);
    }

    @Override
    public int getJMSPriority() throws JMSException {
        return m_zenvelope.getLabel().getPriority();
    }

    @Override
    public void setJMSPriority(int priority) throws JMSException {
        // The cast keeps the low byte: 300 is stored as 44.
        m_zenvelope.getLabel().setPriority((byte) priority);
    }

    @Override
    public void clearProperties() throws JMSException {
        m_properties.clear();
        // Also makes the properties writable again; the body's read-only flag is left as it is.
        m_propertiesReadOnly = false;
    }

    @Override
    public boolean propertyExists(String name) throws JMSException {
        return m_properties.containsKey(name);
    }

    @Override
    public boolean getBooleanProperty(String name) throws JMSException {
        // A missing property reads as Boolean.valueOf(null), which is false; any string other than
        // "true" in any case, such as "yes", also gives false.
        Object v = m_properties.get(name);
        if (v instanceof Boolean)
            return ((Boolean) v).booleanValue();
        if (v == null || v instanceof String)
            return Boolean.valueOf((String) v).booleanValue();
        // v is never null here, since null was handled above; refused relies on that when it calls
        // getClass.
        throw refused(name, v, "boolean");
    }

    @Override
    public byte getByteProperty(String name) throws JMSException {
        Object v = m_properties.get(name);
        if (v instanceof Byte)
            return ((Byte) v).byteValue();
        // A missing property passes null to parseByte, which throws NumberFormatException; the
        // short, int and long getters behave the same.
        if (v == null || v instanceof String)
            return Byte.parseByte((String) v);
        throw refused(name, v, "byte");
    }

    @Override
    public short getShortProperty(String name) throws JMSException {
        Object v = m_properties.get(name);
        // Only widening reads are allowed: a byte or short reads as short, while an int property
        // is refused.
        if (v instanceof Byte || v instanceof Short)
            return ((Number) v).shortValue();
        if (v == null || v instanceof String)
            return Short.parseShort((String) v);
        throw refused(name, v, "short");
    }

    @Override
    public int getIntProperty(String name) throws JMSException {
        Object v = m_properties.get(name);
        // Example: a stored Short 5 reads as 5, while a stored Long is refused.
        if (v instanceof Byte || v instanceof Short || v instanceof Integer)
            return ((Number) v).intValue();
        if (v == null || v instanceof String)
            return Integer.parseInt((String) v);
        throw refused(name, v, "int");
    }

    @Override
    public long getLongProperty(String name) throws JMSException {
        Object v = m_properties.get(name);
        if (v instanceof Byte || v instanceof Short || v instanceof Integer || v instanceof Long)
            return ((Number) v).longValue();
        if (v == null || v instanceof String)
            return Long.parseLong((String) v);
        throw refused(name, v, "long");
    }

    /**
     * A missing property is Float.valueOf(null), a NullPointerException, as JMS 1.1 has it.
     */
    @Override
    public float getFloatProperty(String name) throws JMSException {
        Object v = m_properties.get(name);
        if (v instanceof Float)
            return ((Float) v).floatValue();
        if (v == null || v instanceof String)
            return Float.valueOf((String) v).floatValue();
        throw refused(name, v, "float");
    }

    @Override
    public double getDoubleProperty(String name) throws JMSException {
        Object v = m_properties.get(name);
        // A stored Float widens to double; a missing property makes Double.valueOf(null) throw
        // NullPointerException.
        if (v instanceof Float || v instanceof Double)
            return ((Number) v).doubleValue();
        if (v == null || v instanceof String)
            return Double.valueOf((String) v).doubleValue();
        throw refused(name, v, "double");
    }

    @Override
    public String getStringProperty(String name) throws JMSException {
        Object v = m_properties.get(name);
        // Every stored value reads as its toString, such as Integer 7 giving "7"; a missing
        // property and a stored null both give null.
        return v == null ? null : v.toString();
    }

    @Override
    public Object getObjectProperty(String name) throws JMSException {
        // Returns the stored boxed object itself.
        return m_properties.get(name);
    }

    /**
     * Only called with a non-null value, which getClass requires.
     */
    private static MessageFormatException refused(String name, Object v, String type) {
        return new MessageFormatException("property " + name + " of type " + v.getClass().getName()
            + " cannot be read as " + type);
    }

    @Override
    public Enumeration getPropertyNames() throws JMSException {
        // Enumerates a snapshot of the names, so properties set while enumerating do not change
        // it.
        return Collections.enumeration(new ArrayList<String>(m_properties.keySet()));
    }

    private void setProperty(String name, Object value) throws JMSException {
        // The read-only check runs first, so on a received message even an empty name gives
        // MessageNotWriteableException.
        if (m_propertiesReadOnly)
            throw new MessageNotWriteableException("The message properties are read-only");
        if (name == null || name.length() == 0)
            throw new IllegalArgumentException("property name is null or empty");
        // Setting an existing name replaces its value and keeps its place in the iteration order.
        m_properties.put(name, value);
    }

    @Override
    public void setBooleanProperty(String name, boolean value) throws JMSException {
        setProperty(name, Boolean.valueOf(value));
    }

    @Override
    public void setByteProperty(String name, byte value) throws JMSException {
        setProperty(name, Byte.valueOf(value));
    }

    @Override
    public void setShortProperty(String name, short value) throws JMSException {
        setProperty(name, Short.valueOf(value));
    }

    @Override
    public void setIntProperty(String name, int value) throws JMSException {
        setProperty(name, Integer.valueOf(value));
    }

    @Override
    public void setLongProperty(String name, long value) throws JMSException {
        setProperty(name, Long.valueOf(value));
    }

    @Override
    public void setFloatProperty(String name, float value) throws JMSException {
        setProperty(name, Float.valueOf(value));
    }

    @Override
    public void setDoubleProperty(String name, double value) throws JMSException {
        setProperty(name, Double.valueOf(value));
    }

    @Override
    public void setStringProperty(String name, String value) throws JMSException {
        // A null value is stored as such: propertyExists then returns true and marshal writes
        // T_NULL.
        setProperty(name, value);
    }

    /**
     * Only the objectified primitive types and String are accepted.
     */
    @Override
    public void setObjectProperty(String name, Object value) throws JMSException {
        // A null value fails every instanceof test and is refused here.
        if (!(value instanceof Boolean || value instanceof Byte || value instanceof Short
            || value instanceof Integer || value instanceof Long || value instanceof Float
            || value instanceof Double || value instanceof String))
            throw new MessageFormatException(prAccessor.getString("INVALID_OBJECT_TYPE"));
        setProperty(name, value);
    }

    /**
     * Messages are acknowledged as they are delivered, so there is nothing left to do.
     */
    @Override
    public void acknowledge() throws JMSException {
    }

    /**
     * Empties the body and makes it writable.
     */
    @Override
    public void clearBody() throws JMSException {
        // The body is replaced by a fresh empty Message rather than cleared in place; properties
        // and their read-only flag are untouched.
        m_zenvelope.setMessage(new progress.message.zclient.Message());
        m_bodyReadOnly = false;
    }

    /**
     * Throws MessageNotWriteableException while the body is read-only.
     */
    void checkBodyWritable() throws JMSException {
        // Only the flag that unmarshal sets and clearBody clears decides this.
        if (m_bodyReadOnly)
            throw new MessageNotWriteableException(prAccessor.getString("MSG_BODY_READ_ONLY"));
    }
}
