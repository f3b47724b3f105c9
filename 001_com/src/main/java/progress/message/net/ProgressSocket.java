package progress.message.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A client socket of one of the socket types, over a java.net.Socket.
 */
public class ProgressSocket implements ISocket
{
    protected Socket m_impl;

    public InputStream getInputStream() throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public OutputStream getOutputStream() throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public InputStream getInputStream(int maxBufSize, int minBufSize, int initialBufSize) throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public OutputStream getOutputStream(int maxBufSize, int minBufSize, int initialBufSize) throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setSoTimeout(int timeout) throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void close() throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
