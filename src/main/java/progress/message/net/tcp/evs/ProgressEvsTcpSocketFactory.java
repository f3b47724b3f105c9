/*
 * Creates client and server sockets whose sessions run over plain TCP, by delegating to the EVS
 * socket factory with the "tcp" method. A default proxy configuration is built once at class
 * loading from the TCP tunneling proxy settings in SessionConfig. It is used for client
 * connections that pass no configuration of their own.
 */
package progress.message.net.tcp.evs;

import java.io.IOException;
import java.security.Principal;
import java.util.Properties;

import progress.message.net.ProgressInetAddress;
import progress.message.net.ProgressServerSocket;
import progress.message.net.ProgressSocket;
import progress.message.net.ProgressSocketFactory;
import progress.message.net.evs.ProgressEvsSocketFactory;
import progress.message.net.http.client.tunnel.HttpProxyConfig;
import progress.message.net.http.client.tunnel.IHttpProxyConfig;
import progress.message.zclient.SessionConfig;

/**
 * A TCP specific ProgressSocketFactory implementation.  This class delegates to
 * ProgressEvsSocketFactory using TCP for the session.
 */
public class ProgressEvsTcpSocketFactory extends ProgressSocketFactory
{
	/**
	 * Null when no tunneling proxy host is configured, so clients without their own configuration
	 * pass null on to the EVS factory.
	 */
	private static IHttpProxyConfig m_defaultProxyConfig = null;

	static 
	{
	    // The null protocol makes HttpProxyConfig store "http".
	    if ( SessionConfig.TCP_TUNNELING_PROXY_HOST != null )
		m_defaultProxyConfig = new HttpProxyConfig(null, SessionConfig.TCP_TUNNELING_PROXY_HOST, SessionConfig.TCP_TUNNELING_PROXY_PORT,
							   SessionConfig.TCP_TUNNELING_PROXY_USERNAME, SessionConfig.TCP_TUNNELING_PROXY_PASSWORD);
	    else
		m_defaultProxyConfig = null;
	}

    public ProgressEvsTcpSocketFactory()
    {
    }

    public final ProgressSocket createProgressSocket (Principal principal,
					    String host, 
					    int port, 
					    Object properties,
					    IHttpProxyConfig pConfig)
	throws IOException
    {
	// Only the proxy configuration gets a default here. Properties go on as given, even when null,
	// unlike the HTTP factory, which substitutes the system properties.
	if ( pConfig == null ) pConfig = m_defaultProxyConfig;

	// create the socket with TCP as the method.
	return ProgressEvsSocketFactory.createProgressSocket("tcp",
							     principal,
							     host,
							     port,
							     properties,
							     pConfig);
    }

    public final ProgressServerSocket createProgressServerSocket(Principal principal,
                                                           int port,
                                                           int backlog,
                                                           ProgressInetAddress bindAddr,
                                                           Properties properties)
        throws IOException
    {
	// Server sockets get no default proxy or properties, and every argument reaches the EVS
	// factory unchanged.
	return ProgressEvsSocketFactory.createProgressServerSocket("tcp",
							       principal,
							       port,
							       backlog,
							       bindAddr,
							       properties);
    }
}
