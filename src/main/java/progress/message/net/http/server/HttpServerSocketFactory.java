package progress.message.net.http.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.security.Principal;
import java.util.Properties;

import progress.message.net.ProgressInetAddress;
import progress.message.net.ProgressServerSocket;

/**
 * The HTTP tunnel's server socket.
 */
public class HttpServerSocketFactory
{
    /**
     * A null bindAddr listens on all local addresses. principal and props are not used.
     */
    public static ProgressServerSocket create(Principal principal, int port, int backlog,
                                              ProgressInetAddress bindAddr, Properties props) throws IOException
    {
        return new HttpServerSocket(new ServerSocket(port, backlog,
            bindAddr == null ? null : bindAddr.getInetAddress()));
    }
}
