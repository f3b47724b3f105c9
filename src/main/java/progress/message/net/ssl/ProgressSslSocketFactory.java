package progress.message.net.ssl;

import java.io.IOException;
import java.security.Principal;
import java.util.Properties;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import progress.message.net.ProgressInetAddress;
import progress.message.net.ProgressServerSocket;
import progress.message.net.ProgressSocket;
import progress.message.net.ProgressSocketFactory;
import progress.message.net.http.client.tunnel.IHttpProxyConfig;

/**
 * The "ssl" socket type: JSSE's default socket factories, with the key and trust stores of the
 * standard javax.net.ssl system properties.
 */
public class ProgressSslSocketFactory extends ProgressSocketFactory
{
    /**
     * The SSL handshake is made here, so that a failing one fails the connect. principal, props
     * and pConfig are not used.
     */
    public ProgressSocket createProgressSocket(Principal principal, String host, int port, Object props,
                                               IHttpProxyConfig pConfig) throws IOException
    {
        SSLSocket s = (SSLSocket) SSLSocketFactory.getDefault().createSocket(host, port);
        try
        {
            s.startHandshake();
        }
        catch (IOException e)
        {
            s.close();
            throw e;
        }
        return new ProgressSocket(s);
    }

    public ProgressServerSocket createProgressServerSocket(Principal principal, int port, int backlog,
                                                           ProgressInetAddress bindAddr, Properties props) throws IOException
    {
        return new ProgressServerSocket(SSLServerSocketFactory.getDefault().createServerSocket(port, backlog,
            bindAddr == null ? null : bindAddr.getInetAddress()));
    }
}
