package progress.message.zclient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import progress.message.net.ProgressSocket;
import progress.message.strm.StreamFactory;

/**
 * The socket of a connection and its streams.
 */
public class BaseConnection
{
    protected volatile ProgressSocket m_socket;
    protected InputStream m_in;
    protected OutputStream m_out;

    /**
     * Takes a freshly connected socket and opens its streams, configured so that they can be
     * switched to the stream version the broker names later.
     */
    protected void setSocket(ProgressSocket socket) throws IOException
    {
        m_socket = socket;
        m_in = StreamFactory.getListenerInputStream(socket, SessionConfig.MAX_BUFFER_SIZE,
                SessionConfig.MIN_BUFFER_SIZE, SessionConfig.INITIAL_BUFFER_SIZE, true);
        m_out = StreamFactory.getSenderOutputStream(socket, SessionConfig.MAX_BUFFER_SIZE,
                SessionConfig.MIN_BUFFER_SIZE, SessionConfig.INITIAL_BUFFER_SIZE, true);
    }

    protected void closeSocket()
    {
        ProgressSocket socket = m_socket;
        m_socket = null;
        if (socket == null)
            return;
        try
        {
            socket.close();
        }
        catch (IOException e)
        {
        }
    }
}
