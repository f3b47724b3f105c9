package progress.message.net;

import java.io.IOException;

/**
 * A listening socket of one of the socket types.
 */
public class ProgressServerSocket
{
    public ProgressSocket accept() throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public int getLocalPort()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void close() throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
