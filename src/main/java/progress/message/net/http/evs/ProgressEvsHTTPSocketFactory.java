/*
 * Creates client and server sockets that carry sessions over HTTP. Class loading fixes three
 * shared defaults: a proxy configuration from the HTTP proxy settings in SessionConfig, the system
 * properties, and whether the code runs inside an applet. In an applet, client sockets are built
 * directly as ProgressHttpSocket. Otherwise they are built through the EVS factory with the "http"
 * method and the defaults filled in. Server sockets come from either the legacy HTTP factory or
 * the EVS factory, chosen by a property.
 */
package progress.message.net.http.evs;

import java.applet.Applet;
import java.io.IOException;
import java.security.Principal;
import java.util.Hashtable;
import java.util.Properties;

import progress.message.net.ProgressInetAddress;
import progress.message.net.ProgressServerSocket;
import progress.message.net.ProgressSocket;
import progress.message.net.ProgressSocketFactory;
import progress.message.net.evs.ProgressEvsSocketFactory;
import progress.message.net.http.client.ProgressHttpSocket;
import progress.message.net.http.client.tunnel.HttpProxyConfig;
import progress.message.net.http.client.tunnel.IHttpProxyConfig;
import progress.message.net.http.server.HttpServerSocketFactory;
import progress.message.zclient.SessionConfig;

/**
 * An HTTP specific ProgressSocketFactory implementation.  This class
 * delegates to ProgressEvsSocketFactory except that it uses HTTP for the session instead
 * of raw TCP.
 */
public class ProgressEvsHTTPSocketFactory extends ProgressSocketFactory
{
    /**
     * Used for any client connection that passes no proxy configuration, and null when
     * SessionConfig names no proxy host.
     */
    private static IHttpProxyConfig m_defaultProxyConfig = null;
    private static Hashtable s_defProps = null;
    private static final boolean APPLET;

    static
    {
		if (SessionConfig.HTTP_PROXY_HOST != null)
		{
	        // The null protocol makes HttpProxyConfig fall back to "http".
	        m_defaultProxyConfig = new HttpProxyConfig(null, SessionConfig.HTTP_PROXY_HOST, SessionConfig.HTTP_PROXY_PORT,
	                                                SessionConfig.HTTP_PROXY_USERNAME, SessionConfig.HTTP_PROXY_PASSWORD);
	    }

		try
		{
			// Null when reading system properties is denied; callers that pass no properties then
			// hand null on to the EVS factory.
			s_defProps = System.getProperties();
        }
		catch (SecurityException se)
		{
			s_defProps = null;
		}

        // detect whether we are running inside an applet
        ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();
        // Decided once for the class, from whether the thread group class of the loading thread is
        // in the sun.applet package.
        APPLET = threadGroup.getClass().getName().startsWith("sun.applet");
    }

    public ProgressEvsHTTPSocketFactory()
    {
    }

    public final ProgressSocket createProgressSocket(Principal principal,
                                                  String host, 
                                                  int port, 
                                                  Object properties,
                                                  IHttpProxyConfig pConfig)
      throws IOException
    {
        // In an applet, the caller's properties and proxy configuration go to ProgressHttpSocket
        // unchanged, without the defaults applied below.
        if(APPLET || properties instanceof Applet)
            return new ProgressHttpSocket(principal,host,port,properties,pConfig);
        else
        {
            if (pConfig == null) pConfig = m_defaultProxyConfig;
            if (properties == null) properties = s_defProps;

            // create the socket based on HTTP tunneling.
            return ProgressEvsSocketFactory.createProgressSocket("http",
                                                         principal,
                                                         host,
                                                         port,
                                                         properties,
                                                         pConfig);
        }
    }

    public final ProgressServerSocket createProgressServerSocket(Principal principal,
                                                           int port,
                                                           int backlog,
                                                           ProgressInetAddress bindAddr,
                                                           Properties properties)
        throws IOException
    {
        // Use the legacy HttpServerSocketFactory if requested, otherwise
        // an Evs implementation of the session.
        Boolean legacy = (Boolean)properties.get("USE_LEGACY_HTTP_SERVER");
        // properties must not be null, and the flag counts only as a Boolean object set to true. A
        // String value such as "true" fails the cast above with a ClassCastException.
        if ((legacy != null) && legacy.booleanValue())
        {
       	    return HttpServerSocketFactory.create(principal, port, backlog, bindAddr, properties);
        }
        else
		{
            return ProgressEvsSocketFactory.createProgressServerSocket("http",
                                                                   principal,
                                                                   port,
                                                                   backlog,
                                                                   bindAddr,
                                                                   properties);
		}
    }
}
