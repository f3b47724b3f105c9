package progress.message.zclient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A frame between client and broker: type, tracking number, reply flag, subject, Label,
 * properties block and body. Wire form (big-endian): int length of what follows, byte type,
 * int tracking, boolean reply, UTF subject, the Label, int n and n property bytes, int m and m
 * body bytes.
 */
public class Envelope
{
    public static final byte CONNECT = 1;
    public static final byte SUBSCRIBE = 3;
    public static final byte UNSUBSCRIBE = 4;
    public static final byte PUBLISH = 5;
    public static final byte DISCONNECT = 7;

    private static final byte[] NO_BYTES = new byte[0];

    private byte m_type;
    private int m_tracking;         // 0: none
    private boolean m_reply;
    private String m_subject = "";
    private Label m_label = new Label();
    private byte[] m_properties = NO_BYTES;
    private Message m_message = new Message();

    public Envelope()
    {
    }

    public Envelope(byte type)
    {
        m_type = type;
    }

    public byte getType()
    {
        return m_type;
    }

    public void setType(byte type)
    {
        m_type = type;
    }

    public int getTracking()
    {
        return m_tracking;
    }

    public void setTracking(int tracking)
    {
        m_tracking = tracking;
    }

    public boolean isReply()
    {
        return m_reply;
    }

    public void setReply(boolean reply)
    {
        m_reply = reply;
    }

    /**
     * The tracking number of the request this envelope answers.
     */
    public int getReplyTracking() throws ENoTrackingNum
    {
        if (m_tracking == 0)
            throw new ENoTrackingNum();
        return m_tracking;
    }

    public String getSubject()
    {
        return m_subject;
    }

    public void setSubject(String subject)
    {
        m_subject = subject == null ? "" : subject;
    }

    public Label getLabel()
    {
        return m_label;
    }

    /**
     * The properties block, as jimpl wrote it (never null; empty when none).
     */
    public byte[] getProperties()
    {
        return m_properties;
    }

    public void setProperties(byte[] properties)
    {
        m_properties = properties == null ? NO_BYTES : properties;
    }

    public Message getMessage()
    {
        return m_message;
    }

    public void setMessage(Message message)
    {
        m_message = message;
    }

    /**
     * A copy with its own Label and its own copy of the body.
     */
    public Object deepClone()
    {
        Envelope e = copyHead();
        e.m_message = new Message(m_message.toByteArray());
        return e;
    }

    /**
     * A copy with its own Label whose body shares this body's bytes until either side writes.
     */
    public Object protectedClone()
    {
        Envelope e = copyHead();
        e.m_message = m_message.share();
        return e;
    }

    private Envelope copyHead()
    {
        Envelope e = new Envelope(m_type);
        e.m_tracking = m_tracking;
        e.m_reply = m_reply;
        e.m_subject = m_subject;
        e.m_label = new Label(m_label);
        e.m_properties = m_properties;  // never written in place, only replaced
        return e;
    }

    /**
     * Writes the whole frame, its length first.
     */
    public void writeTo(DataOutput out) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(64 + m_properties.length + m_message.cap());
        DataOutputStream d = new DataOutputStream(bytes);
        d.writeByte(m_type);
        d.writeInt(m_tracking);
        d.writeBoolean(m_reply);
        d.writeUTF(m_subject);
        m_label.serialize((DataOutput) d);
        d.writeInt(m_properties.length);
        d.write(m_properties);
        byte[] body = m_message.toByteArray();
        d.writeInt(body.length);
        d.write(body);
        d.flush();
        out.writeInt(bytes.size());
        out.write(bytes.toByteArray());
    }

    /**
     * Reads one frame that writeTo wrote; the body is read from its start.
     */
    public static Envelope readFrom(DataInput in) throws IOException
    {
        int length = in.readInt();
        if (length < 0)
            throw new IOException("bad frame length " + length);
        byte[] frame = new byte[length];
        in.readFully(frame);
        DataInputStream d = new DataInputStream(new ByteArrayInputStream(frame));
        Envelope e = new Envelope(d.readByte());
        e.m_tracking = d.readInt();
        e.m_reply = d.readBoolean();
        e.m_subject = d.readUTF();
        e.m_label = Label.unserialize((DataInput) d);
        e.m_properties = readBlock(d);
        e.m_message = new Message(readBlock(d));
        return e;
    }

    private static byte[] readBlock(DataInputStream d) throws IOException
    {
        int n = d.readInt();
        if (n < 0 || n > d.available())
            throw new IOException("bad block length " + n);
        byte[] b = new byte[n];
        d.readFully(b);
        return b;
    }
}
