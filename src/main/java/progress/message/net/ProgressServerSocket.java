package progress.message.net;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * A listening socket of one of the socket types. Accepted sockets are plain ProgressSockets
 * unless a subclass wraps them otherwise.
 */
public class ProgressServerSocket
{
    protected ServerSocket m_impl;

    public ProgressServerSocket(ServerSocket impl)
    {
        m_impl = impl;
    }

    public ProgressSocket accept() throws IOException
    {
        return new ProgressSocket(m_impl.accept());
    }

    public int getLocalPort()
    {
        return m_impl.getLocalPort();
    }

    public void close() throws IOException
    {
        m_impl.close();
    }
}
