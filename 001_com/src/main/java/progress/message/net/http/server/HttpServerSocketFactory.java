package progress.message.net.http.server;

import java.io.IOException;
import java.security.Principal;
import java.util.Properties;

import progress.message.net.ProgressInetAddress;
import progress.message.net.ProgressServerSocket;

/**
 * The HTTP tunnel's server socket.
 */
public class HttpServerSocketFactory
{
    public static ProgressServerSocket create(Principal principal, int port, int backlog,
                                              ProgressInetAddress bindAddr, Properties props) throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
