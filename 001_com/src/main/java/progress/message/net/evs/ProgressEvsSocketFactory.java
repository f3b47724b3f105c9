package progress.message.net.evs;

import java.io.IOException;
import java.security.Principal;
import java.util.Properties;

import progress.message.net.ProgressInetAddress;
import progress.message.net.ProgressServerSocket;
import progress.message.net.ProgressSocket;
import progress.message.net.http.client.tunnel.IHttpProxyConfig;

/**
 * Makes the client and server sockets of the "tcp" and "http" methods.
 */
public class ProgressEvsSocketFactory
{
    public static ProgressSocket createProgressSocket(String method, Principal principal, String host, int port,
                                                      Object props, IHttpProxyConfig pConfig) throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public static ProgressServerSocket createProgressServerSocket(String method, Principal principal, int port,
                                                                  int backlog, ProgressInetAddress bindAddr,
                                                                  Properties props) throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
