package progress.message.net.ssl;

import java.io.IOException;
import java.security.Principal;
import java.util.Properties;

import progress.message.net.ProgressInetAddress;
import progress.message.net.ProgressServerSocket;
import progress.message.net.ProgressSocket;
import progress.message.net.ProgressSocketFactory;
import progress.message.net.http.client.tunnel.IHttpProxyConfig;

public class ProgressSslSocketFactory extends ProgressSocketFactory
{
    public ProgressSocket createProgressSocket(Principal principal, String host, int port, Object props,
                                               IHttpProxyConfig pConfig) throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public ProgressServerSocket createProgressServerSocket(Principal principal, int port, int backlog,
                                                           ProgressInetAddress bindAddr, Properties props) throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
