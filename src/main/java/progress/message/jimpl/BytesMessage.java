/*
 * Implements the JMS byte-stream body on top of the envelope's message stream. Each typed reader
 * checks m_bodyReadOnly, delegates to m_zenvelope.getMessage(), and turns
 * ESecurityGeneralException into a JMSSecurityException and any other IOException into a
 * JMSException through JMSExceptionUtil. Each writer checks the same flag and appends to the
 * stream, and writeObject dispatches to the typed writers. reset() switches the flag and rewinds
 * the stream so reading starts at byte 0. clone() and protectedClone() copy the message and then
 * give the copy its own envelope, made by deepClone or protectedClone.
 */
package progress.message.jimpl;

import java.io.EOFException;
import java.io.IOException;

import javax.jms.JMSException;
import javax.jms.MessageEOFException;
import javax.jms.MessageFormatException;
import javax.jms.MessageNotReadableException;
import javax.jms.MessageNotWriteableException;

import progress.message.client.EGeneralException;
import progress.message.client.ESecurityGeneralException;
import progress.message.client.prAccessor;
import progress.message.zclient.Envelope;

/**
 * JMS BytesMessage whose body is the envelope's message stream. The body is writable until reset()
 * sets m_bodyReadOnly, and read-only after that. Reads while writable throw
 * MessageNotReadableException. Writes while read-only throw MessageNotWriteableException.
 */
public class BytesMessage extends Message implements progress.message.jclient.BytesMessage {


    public BytesMessage() {
        super((short) 2);
    }


    /**
     * Wraps an existing envelope, whose message stream becomes this body, instead of starting a
     * new one.
     */
    BytesMessage(Envelope envelope) {
        super(envelope);
    }


    /**
     * Used by clone() and protectedClone(), which both replace the copied envelope straight
     * afterwards.
     */
    private BytesMessage(BytesMessage msg) {
        super(msg);
    }


    @Override
    public boolean readBoolean()
            throws JMSException {
        // The check comes before any stream access, so a refused read leaves the stream position
        // where it was.
        if (!m_bodyReadOnly)
            throw new MessageNotReadableException(prAccessor.getString("MSG_BODY_WRITE_ONLY"));

        // The catches run from most specific to least: ESecurityGeneralException extends
        // EGeneralException, which extends IOException, so any other order would make a later
        // catch unreachable and would not compile.
        try {
            return m_zenvelope.getMessage().readBoolean();
        } catch (ESecurityGeneralException sge) {
            throw JMSExceptionUtil.createJMSSecurityException(sge);
        } catch (EGeneralException ge) {
            throw JMSExceptionUtil.createJMSException(ge);
        } catch (IOException ioe) {
            throw JMSExceptionUtil.createJMSException(ioe);
        }
    }

    @Override
    public byte readByte()
            throws JMSException {
        if (!m_bodyReadOnly)
            throw new MessageNotReadableException(prAccessor.getString("MSG_BODY_WRITE_ONLY"));

        try {
            return m_zenvelope.getMessage().readByte();
        } catch (ESecurityGeneralException sge) {
            throw JMSExceptionUtil.createJMSSecurityException(sge);
        } catch (EGeneralException ge) {
            throw JMSExceptionUtil.createJMSException(ge);
        } catch (IOException ioe) {
            // Only readByte turns an EOFException into MessageEOFException. The other typed
            // readers wrap every IOException, end of body included, in a plain JMSException.
            if (ioe instanceof EOFException) {
                throw new MessageEOFException(ioe.getMessage());
            } else {
                throw JMSExceptionUtil.createJMSException(ioe);
            }
        }
    }

    @Override
    public int readUnsignedByte()
            throws JMSException {
        if (!m_bodyReadOnly)
            throw new MessageNotReadableException(prAccessor.getString("MSG_BODY_WRITE_ONLY"));


        try {
            // The result is an int from 0 to 255, so a stored byte of -1 reads back here as 255.
            return m_zenvelope.getMessage().readUnsignedByte();
        } catch (ESecurityGeneralException sge) {
            throw JMSExceptionUtil.createJMSSecurityException(sge);
        } catch (EGeneralException ge) {
            throw JMSExceptionUtil.createJMSException(ge);
        } catch (IOException ioe) {
            throw JMSExceptionUtil.createJMSException(ioe);
        }
    }

    @Override
    public short readShort()
            throws JMSException {
        if (!m_bodyReadOnly)
            throw new MessageNotReadableException(prAccessor.getString("MSG_BODY_WRITE_ONLY"));

        try {
            // End of body surfaces here as a plain JMSException, because only readByte maps
            // EOFException to MessageEOFException.
            return m_zenvelope.getMessage().readShort();
        } catch (ESecurityGeneralException sge) {
            throw JMSExceptionUtil.createJMSSecurityException(sge);
        } catch (EGeneralException ge) {
            throw JMSExceptionUtil.createJMSException(ge);
        } catch (IOException ioe) {
            throw JMSExceptionUtil.createJMSException(ioe);
        }
    }

    @Override
    public int readUnsignedShort()
            throws JMSException {
        if (!m_bodyReadOnly)
            throw new MessageNotReadableException(prAccessor.getString("MSG_BODY_WRITE_ONLY"));

        try {
            // The result is an int from 0 to 65535, so a stored short of -1 reads back here as
            // 65535.
            return m_zenvelope.getMessage().readUnsignedShort();
        } catch (ESecurityGeneralException sge) {
            throw JMSExceptionUtil.createJMSSecurityException(sge);
        } catch (EGeneralException ge) {
            throw JMSExceptionUtil.createJMSException(ge);
        } catch (IOException ioe) {
            throw JMSExceptionUtil.createJMSException(ioe);
        }
    }

    @Override
    public char readChar()
            throws JMSException {
        if (!m_bodyReadOnly)
            throw new MessageNotReadableException(prAccessor.getString("MSG_BODY_WRITE_ONLY"));

        try {
            return m_zenvelope.getMessage().readChar();
        } catch (ESecurityGeneralException sge) {
            throw JMSExceptionUtil.createJMSSecurityException(sge);
        } catch (EGeneralException ge) {
            throw JMSExceptionUtil.createJMSException(ge);
        } catch (IOException ioe) {
            throw JMSExceptionUtil.createJMSException(ioe);
        }
    }

    @Override
    public int readInt()
            throws JMSException {
        if (!m_bodyReadOnly)
            throw new MessageNotReadableException(prAccessor.getString("MSG_BODY_WRITE_ONLY"));

        try {
            return m_zenvelope.getMessage().readInt();
        } catch (ESecurityGeneralException sge) {
            throw JMSExceptionUtil.createJMSSecurityException(sge);
        } catch (EGeneralException ge) {
            throw JMSExceptionUtil.createJMSException(ge);
        } catch (IOException ioe) {
            throw JMSExceptionUtil.createJMSException(ioe);
        }
    }

    @Override
    public long readLong()
            throws JMSException {
        if (!m_bodyReadOnly)
            throw new MessageNotReadableException(prAccessor.getString("MSG_BODY_WRITE_ONLY"));

        try {
            return m_zenvelope.getMessage().readLong();
        } catch (ESecurityGeneralException sge) {
            throw JMSExceptionUtil.createJMSSecurityException(sge);
        } catch (EGeneralException ge) {
            throw JMSExceptionUtil.createJMSException(ge);
        } catch (IOException ioe) {
            throw JMSExceptionUtil.createJMSException(ioe);
        }
    }

    @Override
    public float readFloat()
            throws JMSException {
        if (!m_bodyReadOnly)
            throw new MessageNotReadableException(prAccessor.getString("MSG_BODY_WRITE_ONLY"));

        try {
            return m_zenvelope.getMessage().readFloat();
        } catch (ESecurityGeneralException sge) {
            throw JMSExceptionUtil.createJMSSecurityException(sge);
        } catch (EGeneralException ge) {
            throw JMSExceptionUtil.createJMSException(ge);
        } catch (IOException ioe) {
            throw JMSExceptionUtil.createJMSException(ioe);
        }
    }

    @Override
    public double readDouble()
            throws JMSException {
        if (!m_bodyReadOnly)
            throw new MessageNotReadableException(prAccessor.getString("MSG_BODY_WRITE_ONLY"));

        try {
            return m_zenvelope.getMessage().readDouble();
        } catch (ESecurityGeneralException sge) {
            throw JMSExceptionUtil.createJMSSecurityException(sge);
        } catch (EGeneralException ge) {
            throw JMSExceptionUtil.createJMSException(ge);
        } catch (IOException ioe) {
            throw JMSExceptionUtil.createJMSException(ioe);
        }
    }

    @Override
    public String readUTF()
            throws JMSException {
        if (!m_bodyReadOnly)
            throw new MessageNotReadableException(prAccessor.getString("MSG_BODY_WRITE_ONLY"));

        // getBooleanProperty sits inside the same try, so an IOException it raises would be mapped
        // like a read failure.
        try {
            // A missing property reads as false, so readUTF is the default. When
            // JMS_SonicMQ_CTS_Message is true, readShortUTF is used. writeUTF always writes with
            // writeUTF.
            if (getBooleanProperty("JMS_SonicMQ_CTS_Message")) {
                return m_zenvelope.getMessage().readShortUTF();
            } else {
                return m_zenvelope.getMessage().readUTF();
            }
        } catch (ESecurityGeneralException sge) {
            throw JMSExceptionUtil.createJMSSecurityException(sge);
        } catch (EGeneralException ge) {
            throw JMSExceptionUtil.createJMSException(ge);
        } catch (IOException ioe) {
            throw JMSExceptionUtil.createJMSException(ioe);
        }
    }

    @Override
    public int readBytes(byte[] value)
            throws JMSException {
        if (!m_bodyReadOnly)
            throw new MessageNotReadableException(prAccessor.getString("MSG_BODY_WRITE_ONLY"));

        // Returns -1 once nothing is unread, which is the JMS end-of-body signal. For example,
        // after all 10 bytes of a 10-byte body are consumed, the next call gets -1 rather than 0.
        if (m_zenvelope.getMessage().countUnread() == 0)
            return -1;

        // Whatever count the stream's read returns is passed back as is; this call is not wrapped
        // in any exception mapping.
        return m_zenvelope.getMessage().read(value, 0, value.length);
    }

    @Override
    public int readBytes(byte[] value, int length)
            throws JMSException {
        if (!m_bodyReadOnly)
            throw new MessageNotReadableException(prAccessor.getString("MSG_BODY_WRITE_ONLY"));


        // The length is checked before end of body is tested. A bad length therefore throws even
        // when nothing is left. For example, length 5 with a 4-byte array throws
        // IndexOutOfBoundsException.
        if (length < 0 || length > value.length) {
            throw new IndexOutOfBoundsException();
        } else {
            // Only a legal length reaches this end-of-body test, so with 0 bytes unread and length
            // 3 the call returns -1.
            if (m_zenvelope.getMessage().countUnread() == 0)
                return -1;

            // At most length bytes are read, always into the start of value, with offset 0.
            return m_zenvelope.getMessage().read(value, 0, length);
        }
    }

    /**
     * Each writer checks the read-only flag before touching the body, so a rejected write leaves
     * the body unchanged.
     */
    @Override
    public void writeBoolean(boolean value)
            throws JMSException {
        if (m_bodyReadOnly)
            throw new MessageNotWriteableException(prAccessor.getString("MSG_BODY_READ_ONLY"));

        // The stream writers for primitives are called without a try block, since none of the
        // exceptions mapped elsewhere is caught around them.
        m_zenvelope.getMessage().writeBoolean(value);
    }

    @Override
    public void writeByte(byte value)
            throws JMSException {
        if (m_bodyReadOnly)
            throw new MessageNotWriteableException(prAccessor.getString("MSG_BODY_READ_ONLY"));

        m_zenvelope.getMessage().writeByte(value);
    }

    @Override
    public void writeShort(short value)
            throws JMSException {
        if (m_bodyReadOnly)
            throw new MessageNotWriteableException(prAccessor.getString("MSG_BODY_READ_ONLY"));

        m_zenvelope.getMessage().writeShort(value);
    }

    @Override
    public void writeChar(char value)
            throws JMSException {
        if (m_bodyReadOnly)
            throw new MessageNotWriteableException(prAccessor.getString("MSG_BODY_READ_ONLY"));

        m_zenvelope.getMessage().writeChar(value);
    }

    @Override
    public void writeInt(int value)
            throws JMSException {
        if (m_bodyReadOnly)
            throw new MessageNotWriteableException(prAccessor.getString("MSG_BODY_READ_ONLY"));

        m_zenvelope.getMessage().writeInt(value);
    }

    @Override
    public void writeLong(long value)
            throws JMSException {
        if (m_bodyReadOnly)
            throw new MessageNotWriteableException(prAccessor.getString("MSG_BODY_READ_ONLY"));

        m_zenvelope.getMessage().writeLong(value);
    }

    @Override
    public void writeFloat(float value)
            throws JMSException {
        if (m_bodyReadOnly)
            throw new MessageNotWriteableException(prAccessor.getString("MSG_BODY_READ_ONLY"));

        m_zenvelope.getMessage().writeFloat(value);
    }

    @Override
    public void writeDouble(double value)
            throws JMSException {
        if (m_bodyReadOnly)
            throw new MessageNotWriteableException(prAccessor.getString("MSG_BODY_READ_ONLY"));

        m_zenvelope.getMessage().writeDouble(value);
    }

    @Override
    public void writeUTF(String value)
            throws JMSException {
        if (m_bodyReadOnly)
            throw new MessageNotWriteableException(prAccessor.getString("MSG_BODY_READ_ONLY"));

        // Null is rejected before the body is touched, so nothing is written.
        if (value == null)
            throw new NullPointerException();

        try {
            // writeUTF is the only writer wrapped in a try block, and its IOException becomes a
            // JMSException.
            m_zenvelope.getMessage().writeUTF(value);
        } catch (IOException ioe) {
            throw JMSExceptionUtil.createJMSException(ioe);
        }
    }

    @Override
    public void writeBytes(byte[] value)
            throws JMSException {
        if (m_bodyReadOnly)
            throw new MessageNotWriteableException(prAccessor.getString("MSG_BODY_READ_ONLY"));

        if (value == null)
            throw new NullPointerException();
        // All of value is appended as raw bytes, with no length written before them.
        m_zenvelope.getMessage().write(value);
    }

    @Override
    public void writeBytes(byte[] value, int offset, int length)
            throws JMSException {
        if (m_bodyReadOnly)
            throw new MessageNotWriteableException(prAccessor.getString("MSG_BODY_READ_ONLY"));

        if (value == null)
            throw new NullPointerException();

        // offset and length go to the stream unchecked here, so any range error comes from the
        // stream's write.
        m_zenvelope.getMessage().write(value, offset, length);
    }

    @Override
    public void writeObject(Object value)
            throws JMSException {
        // The typed writers this dispatches to test m_bodyReadOnly again, and a String goes
        // through writeUTF, so it is read back by readUTF.
        if (m_bodyReadOnly)
            throw new MessageNotWriteableException(prAccessor.getString("MSG_BODY_READ_ONLY"));

        // instanceof is false for null, so null falls through every type test to the explicit
        // NullPointerException. byte[] is appended as raw bytes with no length marker. Any type
        // not listed gets MessageFormatException.
        if (value instanceof Boolean)
            writeBoolean(((Boolean) value).booleanValue());
        else if (value instanceof Byte)
            writeByte(((Byte) value).byteValue());
        else if (value instanceof byte[])
            writeBytes((byte[]) value);
        else if (value instanceof Short)
            writeShort(((Short) value).shortValue());
        else if (value instanceof Integer)
            writeInt(((Integer) value).intValue());
        else if (value instanceof Long)
            writeLong(((Long) value).longValue());
        else if (value instanceof Float)
            writeFloat(((Float) value).floatValue());
        else if (value instanceof Double)
            writeDouble(((Double) value).doubleValue());
        else if (value instanceof String)
            writeUTF(value.toString());
        else if (value == null)
            throw new NullPointerException();
        else
            throw new MessageFormatException(prAccessor.getString("INVALID_OBJECT_TYPE"));
    }

    @Override
    public void reset()
            throws JMSException {
        try {
            // The flag is set before repositioning, so the message is read-only even if rewinding
            // throws. A body with zero capacity is not repositioned.
            m_bodyReadOnly = true;
            if (m_zenvelope.getMessage().cap() != 0)
                m_zenvelope.getMessage().gotoByte(0);
        } catch (EGeneralException ege) {
            // Both catches map to a plain JMSException; the EGeneralException catch must come
            // first because it is an IOException subclass.
            throw JMSExceptionUtil.createJMSException(ege);
        } catch (IOException ioe) {
            throw JMSExceptionUtil.createJMSException(ioe);
        }
    }

    @Override
    public Object clone() {
        // The private copy constructor copies the Message state; the envelope is swapped right
        // after.
        BytesMessage msg = new BytesMessage(this);

        // The envelope is deep-cloned so that body changes on the copy do not reach the original.
        msg.m_zenvelope = (Envelope) m_zenvelope.deepClone();

        return msg;
    }

    @Override
    public Object protectedClone() {
        BytesMessage msg = new BytesMessage(this);

        // The copy gets the envelope's protectedClone rather than its deepClone, so what it shares
        // with the original is whatever Envelope.protectedClone shares.
        msg.m_zenvelope = (Envelope) m_zenvelope.protectedClone();

        return msg;
    }

    @Override
    public long getBodyLength() throws JMSException {
        // Per JMS, the body length is only available after reset() has made the body read-only.
        if (!m_bodyReadOnly)
            throw new MessageNotReadableException(prAccessor.getString("MSG_BODY_WRITE_ONLY"));

        // getBodySize comes from Message and is reached only once the body is read-only.
        return getBodySize();
    }

    /**
     * Standalone check: writes a string into a new message, then calls readUTF and prints any
     * exception.
     */
    public static void main(String args[]) {

        BytesMessage message = new BytesMessage();

        System.out.println("Successfully instantiated BytesMessage.");

        try {
            String testMessageString = "It is time for all good men to run";
            // writeUTF succeeds because a new message starts writable.
            message.writeUTF(testMessageString);
            // reset() is not called before this, so the body is still writable and readUTF throws
            // MessageNotReadableException, which the catch prints instead of the string.
            System.out.println("Marshalled and Unmarshalled Message String: " + message.readUTF());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
