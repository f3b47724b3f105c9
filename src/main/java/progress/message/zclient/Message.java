package progress.message.zclient;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The body buffer of an envelope: a growable byte array with a read position, written and read
 * like DataOutput and DataInput (writeUTF and readUTF with a 4-byte length, readShortUTF with the
 * 2-byte length of DataInput).
 */
public class Message
{
    private byte[] m_buf;
    private int m_count;
    private int m_pos;
    // True while m_buf may be held by another Message too (see share()); the first write copies.
    private boolean m_shared;

    public Message()
    {
        m_buf = new byte[32];
    }

    public Message(byte[] bytes)
    {
        m_buf = bytes;
        m_count = bytes.length;
    }

    /**
     * A new Message over the same bytes, read from the start. Neither side sees the other's later
     * writes: whichever writes first takes its own copy.
     */
    Message share()
    {
        Message m = new Message(m_buf);
        m.m_count = m_count;
        m.m_shared = true;
        m_shared = true;
        return m;
    }

    private void ensure(int more)
    {
        if (m_shared || m_count + more > m_buf.length)
        {
            byte[] b = new byte[Math.max(m_buf.length * 2, m_count + more + 32)];
            System.arraycopy(m_buf, 0, b, 0, m_count);
            m_buf = b;
            m_shared = false;
        }
    }

    public void writeBoolean(boolean v)
    {
        writeByte((byte) (v ? 1 : 0));
    }

    public void writeByte(byte v)
    {
        ensure(1);
        m_buf[m_count++] = v;
    }

    public void writeShort(short v)
    {
        ensure(2);
        m_buf[m_count++] = (byte) (v >>> 8);
        m_buf[m_count++] = (byte) v;
    }

    public void writeChar(char v)
    {
        writeShort((short) v);
    }

    public void writeInt(int v)
    {
        ensure(4);
        for (int shift = 24; shift >= 0; shift -= 8)
            m_buf[m_count++] = (byte) (v >>> shift);
    }

    public void writeLong(long v)
    {
        writeInt((int) (v >>> 32));
        writeInt((int) v);
    }

    public void writeFloat(float v)
    {
        writeInt(Float.floatToIntBits(v));
    }

    public void writeDouble(double v)
    {
        writeLong(Double.doubleToLongBits(v));
    }

    public void write(byte[] b)
    {
        write(b, 0, b.length);
    }

    public void write(byte[] b, int off, int len)
    {
        if (off < 0 || len < 0 || off + len > b.length)
            throw new IndexOutOfBoundsException();
        ensure(len);
        System.arraycopy(b, off, m_buf, m_count, len);
        m_count += len;
    }

    /**
     * Writes an int length and the UTF-8 bytes of s.
     */
    public void writeUTF(String s) throws IOException
    {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        writeInt(b.length);
        write(b);
    }

    private void need(int n) throws EOFException
    {
        if (m_count - m_pos < n)
            throw new EOFException("end of message body");
    }

    public boolean readBoolean() throws IOException
    {
        return readByte() != 0;
    }

    public byte readByte() throws IOException
    {
        need(1);
        return m_buf[m_pos++];
    }

    public int readUnsignedByte() throws IOException
    {
        return readByte() & 0xff;
    }

    public short readShort() throws IOException
    {
        return (short) readUnsignedShort();
    }

    public int readUnsignedShort() throws IOException
    {
        need(2);
        int v = ((m_buf[m_pos] & 0xff) << 8) | (m_buf[m_pos + 1] & 0xff);
        m_pos += 2;
        return v;
    }

    public char readChar() throws IOException
    {
        return (char) readUnsignedShort();
    }

    public int readInt() throws IOException
    {
        need(4);
        int v = 0;
        for (int i = 0; i < 4; i++)
            v = (v << 8) | (m_buf[m_pos++] & 0xff);
        return v;
    }

    public long readLong() throws IOException
    {
        long hi = readInt();
        return (hi << 32) | (readInt() & 0xffffffffL);
    }

    public float readFloat() throws IOException
    {
        return Float.intBitsToFloat(readInt());
    }

    public double readDouble() throws IOException
    {
        return Double.longBitsToDouble(readLong());
    }

    /**
     * Reads what writeUTF wrote: an int length and that many UTF-8 bytes.
     */
    public String readUTF() throws IOException
    {
        int len = readInt();
        if (len < 0)
            throw new IOException("bad string length " + len);
        need(len);
        String s = new String(m_buf, m_pos, len, StandardCharsets.UTF_8);
        m_pos += len;
        return s;
    }

    /**
     * Reads the form of DataInput.readUTF: an unsigned short length and modified UTF-8.
     */
    public String readShortUTF() throws IOException
    {
        int len = readUnsignedShort();
        need(len);
        m_pos -= 2;
        String s = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(m_buf, m_pos, len + 2)));
        m_pos += len + 2;
        return s;
    }

    /**
     * Copies up to len unread bytes into b; returns the count, or -1 when nothing is unread.
     */
    public int read(byte[] b, int off, int len)
    {
        if (off < 0 || len < 0 || off + len > b.length)
            throw new IndexOutOfBoundsException();
        int n = Math.min(len, m_count - m_pos);
        if (n == 0 && len > 0)
            return -1;
        System.arraycopy(m_buf, m_pos, b, off, n);
        m_pos += n;
        return n;
    }

    public int countUnread()
    {
        return m_count - m_pos;
    }

    /**
     * The number of bytes held.
     */
    public int cap()
    {
        return m_count;
    }

    public void gotoByte(int pos) throws IOException
    {
        if (pos < 0 || pos > m_count)
            throw new EOFException("position " + pos + " outside the body of " + m_count + " bytes");
        m_pos = pos;
    }

    public byte[] toByteArray()
    {
        byte[] b = new byte[m_count];
        System.arraycopy(m_buf, 0, b, 0, m_count);
        return b;
    }
}
