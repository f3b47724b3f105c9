package progress.message.strm.util;

import java.io.IOException;
import java.io.InputStream;

import progress.message.net.ISocket;
import progress.message.strm.IStreamSegment;

/**
 * Mirrors BufferedStrmOutputStream: unsegmented until converted.
 */
public class BufferedStrmInputStream extends InputStream
{
    public BufferedStrmInputStream(InputStream is, int bufSize)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public synchronized void convertToSegmentedStream(IStreamSegment seg)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public synchronized InputStream convertToUnsegmentedStream(ISocket socket, int maxBufSize, int minBufSize,
                                                               int initialBufSize) throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public synchronized byte getStreamVersion()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public int read() throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
