package progress.message.jimpl;

import java.util.Enumeration;

import javax.jms.Destination;
import javax.jms.JMSException;

import progress.message.zclient.Envelope;

/**
 * A JMS message over a client envelope: headers in the envelope's Label and properties block,
 * the body in the envelope's Message. Type codes: 1 Message, 2 Bytes, 3 Text, 4 XML, 5 Multipart.
 */
public class Message implements javax.jms.Message, Cloneable
{
    protected boolean m_bodyReadOnly;
    protected Envelope m_zenvelope;

    public Message()
    {
        this((short) 1);
    }

    protected Message(short type)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    protected Message(Envelope envelope)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    protected Message(Message msg)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    /**
     * Writes the headers, properties and type code into the envelope before it is sent.
     */
    public Envelope marshal() throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    /**
     * Builds the message of the right kind from a received envelope; body and properties are
     * read-only.
     */
    public static Message unmarshal(Envelope envelope) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public int getBodySize()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public Object clone()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public Object protectedClone()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public String getJMSMessageID() throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setJMSMessageID(String arg0) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public long getJMSTimestamp() throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setJMSTimestamp(long arg0) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public byte[] getJMSCorrelationIDAsBytes() throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setJMSCorrelationIDAsBytes(byte[] arg0) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setJMSCorrelationID(String arg0) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public String getJMSCorrelationID() throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public Destination getJMSReplyTo() throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setJMSReplyTo(Destination arg0) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public Destination getJMSDestination() throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setJMSDestination(Destination arg0) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public int getJMSDeliveryMode() throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setJMSDeliveryMode(int arg0) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public boolean getJMSRedelivered() throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setJMSRedelivered(boolean arg0) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public String getJMSType() throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setJMSType(String arg0) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public long getJMSExpiration() throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setJMSExpiration(long arg0) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public int getJMSPriority() throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setJMSPriority(int arg0) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void clearProperties() throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public boolean propertyExists(String arg0) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public boolean getBooleanProperty(String arg0) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public byte getByteProperty(String arg0) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public short getShortProperty(String arg0) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public int getIntProperty(String arg0) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public long getLongProperty(String arg0) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public float getFloatProperty(String arg0) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public double getDoubleProperty(String arg0) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public String getStringProperty(String arg0) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public Object getObjectProperty(String arg0) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public Enumeration getPropertyNames() throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setBooleanProperty(String arg0, boolean arg1) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setByteProperty(String arg0, byte arg1) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setShortProperty(String arg0, short arg1) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setIntProperty(String arg0, int arg1) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setLongProperty(String arg0, long arg1) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setFloatProperty(String arg0, float arg1) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setDoubleProperty(String arg0, double arg1) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setStringProperty(String arg0, String arg1) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setObjectProperty(String arg0, Object arg1) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void acknowledge() throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void clearBody() throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
