package progress.message.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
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

    public ProgressSocket()
    {
    }

    /**
     * Wraps a socket that is already connected, for example one a server socket accepted.
     */
    public ProgressSocket(Socket s)
    {
        m_impl = s;
    }

    public InputStream getInputStream() throws IOException
    {
        return m_impl.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException
    {
        return m_impl.getOutputStream();
    }

    /**
     * The buffer starts and stays at the initial size; the max and min sizes are not used here.
     */
    public InputStream getInputStream(int maxBufSize, int minBufSize, int initialBufSize) throws IOException
    {
        return new BufferedInputStream(getInputStream(), initialBufSize);
    }

    public OutputStream getOutputStream(int maxBufSize, int minBufSize, int initialBufSize) throws IOException
    {
        return new BufferedOutputStream(getOutputStream(), initialBufSize);
    }

    public void close() throws IOException
    {
        m_impl.close();
    }
}
