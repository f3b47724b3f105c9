/*
 * Creates the client socket for HTTP tunneling by choosing one of two implementations and storing
 * it in m_impl. A boolean flag, read from the caller's properties or from the system properties,
 * can select a class that is loaded by reflection through its (String, int) constructor. Otherwise
 * an HttpClientSocket is built from the host, port, properties and proxy configuration. A second
 * constructor wraps a socket that already exists.
 */
package progress.message.net.http.client;

import java.applet.Applet;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.Principal;
import java.util.Hashtable;

import progress.message.net.ProgressSocket;
import progress.message.net.http.client.tunnel.HttpClientSocket;
import progress.message.net.http.client.tunnel.IHttpProxyConfig;

/**
   A wrapper class around HttpClientSocket for HTTP tunneling clients.
 */
public final class ProgressHttpSocket extends ProgressSocket 
{
    public ProgressHttpSocket(Principal principal_unused_in_HTTP,
							  String host,
                              int port,
                              Object props,
                              IHttpProxyConfig pConfig) 
  	throws UnknownHostException, IOException
    {	
        // Check if this is a regular HTTP Tunneling client connection, or the old
        // 3.5 HTTP Tunneling
        String key = "HTTP_SONIC_3.5_TUNNELING_CLIENT";
        // Stays null unless the flag is found, so a missing key or unreadable properties select
        // HttpClientSocket.
        String use_old_socket = null;
		Object t_props = null;
		try
		{
			// If reading system properties is denied, t_props stays null, neither lookup below
			// runs, and HttpClientSocket receives null properties.
			t_props = (props == null) ? System.getProperties() : props;
        }
		catch (SecurityException se)
		{
		
		}		        

		if (t_props instanceof Hashtable)
		{
			use_old_socket = (String)((Hashtable)t_props).get(key);
		}
		else if (t_props instanceof Applet)
		{
			// An applet supplies the flag as a page parameter instead of a property.
			use_old_socket = ((Applet)t_props).getParameter(key);
		}

        // Boolean.valueOf is true only for "true" in any letter case, so values such as "yes" or
        // "1" select HttpClientSocket.
        if (use_old_socket != null && Boolean.valueOf(use_old_socket).booleanValue())
        {
			try 
			{		
	            Class c = Class.forName("progress.message.net.http.client.tunnel.jdk11x.HttpClientSocket_11x");
	            Class[] argTypes = {String.class, Integer.TYPE};
	            Constructor constructor = c.getConstructor(argTypes);
	            Object[] argvalues = {host, new Integer(port)};
	            // Any failure here is reported as an IOException below, including a loaded class
	            // that is not an HttpClientSocket.
	            m_impl = (HttpClientSocket)constructor.newInstance(argvalues);
			} 
			catch (Exception e)
			{
				// Something went wrong instantiating the old style class - just throw an
				// exception
				throw new IOException("Unable to load class to run Sonic 3.5 style HTTP Tunneling client: " + e.getMessage());
			}
        }
        else
        {
			m_impl = new HttpClientSocket(host, port, t_props, pConfig);
		}
    }

    public ProgressHttpSocket(Socket s)
    {
        m_impl = s;
    }
}
