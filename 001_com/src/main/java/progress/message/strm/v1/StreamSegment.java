package progress.message.strm.v1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import progress.message.strm.IStreamSegment;

/**
 * Version 1 segments: an int length, the bytes and, for CRC type 1, their CRC32.
 */
public class StreamSegment implements IStreamSegment
{
    public StreamSegment(byte flags)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public byte getVersion()
    {
        return 1;
    }

    public void writeSegment(OutputStream out, byte[] b, int off, int len) throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public byte[] readSegment(InputStream in) throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
