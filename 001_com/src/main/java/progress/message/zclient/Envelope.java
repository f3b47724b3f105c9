package progress.message.zclient;

import java.io.DataInput;
import java.io.DataOutput;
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

    public Envelope()
    {
    }

    public Envelope(byte type)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public byte getType()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setType(byte type)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public int getTracking()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setTracking(int tracking)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public boolean isReply()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setReply(boolean reply)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public int getReplyTracking() throws ENoTrackingNum
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public String getSubject()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setSubject(String subject)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public Label getLabel()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setLabel(Label label)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public byte[] getProperties()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setProperties(byte[] properties)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public Message getMessage()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setMessage(Message message)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public Object deepClone()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public Object protectedClone()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void writeTo(DataOutput out) throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public static Envelope readFrom(DataInput in) throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
