/*
 * Writes booleans, ints and longs one byte at a time, high byte first, and reads them back the
 * same way; a stream that ends partway through a value throws EOFException instead of returning a
 * partial value.
 */
package progress.message.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Big-endian primitives on plain streams, as DataOutput and DataInput write and read them.
 */
public class StreamUtil
{
    public static void writeBoolean(boolean v, OutputStream os) throws IOException
    {
        os.write(v ? 1 : 0);
    }

    public static void writeInt(int v, OutputStream os) throws IOException
    {
        // OutputStream.write keeps only the low 8 bits, so each shift selects one byte: 0x01020304
        // goes out as 01 02 03 04.
        os.write(v >>> 24);
        os.write(v >>> 16);
        os.write(v >>> 8);
        os.write(v);
    }

    public static void writeLong(long v, OutputStream os) throws IOException
    {
        writeInt((int) (v >>> 32), os);
        writeInt((int) v, os);
    }

    public static boolean readBoolean(InputStream is) throws IOException
    {
        return readByte(is) != 0;
    }

    public static int readInt(InputStream is) throws IOException
    {
        return (readByte(is) << 24) | (readByte(is) << 16) | (readByte(is) << 8) | readByte(is);
    }

    public static long readLong(InputStream is) throws IOException
    {
        // The low int is masked so its sign bits don't spread into the high half: a low int of -1
        // adds 0xffffffff, not all ones.
        return ((long) readInt(is) << 32) | (readInt(is) & 0xffffffffL);
    }

    private static int readByte(InputStream is) throws IOException
    {
        // read gives -1 at the end of the stream; without this check that -1 would be OR-ed into
        // the value as if it were a byte.
        int b = is.read();
        if (b < 0)
            throw new EOFException();
        return b;
    }
}
