package progress.message.net.https;

import java.io.IOException;
import java.net.Socket;
import java.security.Principal;
import java.util.Properties;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

import progress.message.net.ProgressInetAddress;
import progress.message.net.ProgressServerSocket;
import progress.message.net.ProgressSocket;
import progress.message.net.ProgressSocketFactory;
import progress.message.net.TCPProxy;
import progress.message.net.http.client.ProgressHttpSocket;
import progress.message.net.http.client.tunnel.HttpClientSocket;
import progress.message.net.http.client.tunnel.HttpProxyConfig;
import progress.message.net.http.client.tunnel.IHttpProxyConfig;
import progress.message.net.http.server.HttpServerSocket;
import progress.message.zclient.SessionConfig;

/**
 * The "https" socket type: the HTTP tunnel handshake over an SSL socket (JSSE's default
 * factories, with the stores of the standard javax.net.ssl system properties).
 */
public class ProgressHttpsSocketFactory extends ProgressSocketFactory
{
    /**
     * With no pConfig, the https proxy of SessionConfig is used when one is set. A proxy is
     * passed through with CONNECT before SSL starts. principal and props are not used.
     */
    public ProgressSocket createProgressSocket(Principal principal, String host, int port, Object props,
                                               IHttpProxyConfig pConfig) throws IOException
    {
        if (pConfig == null && SessionConfig.HTTPS_PROXY_HOST != null)
            pConfig = new HttpProxyConfig("https", SessionConfig.HTTPS_PROXY_HOST, SessionConfig.HTTPS_PROXY_PORT,
                                          SessionConfig.HTTPS_PROXY_USERNAME, SessionConfig.HTTPS_PROXY_PASSWORD);
        Socket tcp = TCPProxy.connectProxy(host, port, null, -1, pConfig);
        if (tcp == null)
            tcp = new Socket(host, port);
        Socket s = tcp;
        try
        {
            s = ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(tcp, host, port, true);
            HttpClientSocket.handshake(s, host, port, null);
        }
        catch (IOException e)
        {
            s.close();
            throw e;
        }
        return new ProgressHttpSocket(s);
    }

    public ProgressServerSocket createProgressServerSocket(Principal principal, int port, int backlog,
                                                           ProgressInetAddress bindAddr, Properties props) throws IOException
    {
        return new HttpServerSocket(SSLServerSocketFactory.getDefault().createServerSocket(port, backlog,
            bindAddr == null ? null : bindAddr.getInetAddress()));
    }
}
