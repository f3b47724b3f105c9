package progress.message.zclient;

import java.io.IOException;

/**
 * The body buffer of an envelope: a growable byte array with a read position, written and read
 * like DataOutput and DataInput (writeUTF and readUTF with a 4-byte length, readShortUTF with the
 * 2-byte length of DataInput).
 */
public class Message
{
    public Message()
    {
    }

    public Message(byte[] bytes)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void writeBoolean(boolean v)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void writeByte(byte v)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void writeShort(short v)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void writeChar(char v)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void writeInt(int v)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void writeLong(long v)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void writeFloat(float v)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void writeDouble(double v)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void write(byte[] b)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void write(byte[] b, int off, int len)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void writeUTF(String s) throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public boolean readBoolean() throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public byte readByte() throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public int readUnsignedByte() throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public short readShort() throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public int readUnsignedShort() throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public char readChar() throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public int readInt() throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public long readLong() throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public float readFloat() throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public double readDouble() throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public String readUTF() throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public String readShortUTF() throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public int read(byte[] b, int off, int len)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public int countUnread()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public int cap()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void gotoByte(int pos) throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public byte[] toByteArray()
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
