package progress.message.net;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.StringTokenizer;

import progress.message.net.http.client.tunnel.IHttpProxyConfig;

import java.util.Base64;

/**
 * Opens TCP sockets tunnelled through an HTTP proxy with the CONNECT method.
 */
public class TCPProxy
{
	private TCPProxy() {
	}

	/*
	 * connect through the proxy given by the TUNNELING_PROXY_HOST and
	 * TUNNELING_PROXY_PORT system properties
	 */
	public static Socket connectProxy(String origHost, int origPort)
			throws IOException {
		try {
			String TCPProxyHost = System.getProperty("TUNNELING_PROXY_HOST");
			int TCPProxyPort = Integer.getInteger("TUNNELING_PROXY_PORT", -1)
					.intValue();

			// If the properties are unset, host is null or port is -1, so null is returned with no
			// connection made.
			return connectProxy(origHost, origPort, 
			                    TCPProxyHost, TCPProxyPort, null);
		}
		//if sandbox not allow to check connect property, return null;
		catch (SecurityException se) {
			return null;
		}
	}

	/**
	 * A proxyConfig with a non-blank host and a port other than -1 takes precedence. Otherwise
	 * tcpProxyHost and tcpProxyPort are used. If neither is usable, null is returned.
	 */
	public static Socket connectProxy(String origHost, int origPort, 
      String tcpProxyHost, int tcpProxyPort, IHttpProxyConfig proxyConfig)
    throws IOException
	{
		Socket tcpSocket = null;

    // first always try to use proxy config
    if (proxyConfig != null && 
        proxyConfig.getHost() != null && proxyConfig.getHost().trim().length() > 0 &&
        proxyConfig.getPort() != -1)
    {
      tcpSocket = new Socket(proxyConfig.getHost(), proxyConfig.getPort());

      // add support for user name/password for secured proxy server
      // Proxy-Authorization: BASIC name:password in Base64 encoding
      DataOutputStream dao = new DataOutputStream(tcpSocket.getOutputStream());
      String httpCommand_1_0= "CONNECT " + origHost + 
                              ":" + origPort + " HTTP/1.0";  // use v1.0 to handshake
      dao.writeBytes(httpCommand_1_0);
      dao.writeBytes("\n");
      if (proxyConfig.getUserName() != null && 
          proxyConfig.getUserName().trim().length() > 0)
      {
        // Basic credentials are "user:password" encoded as Base64, using the platform default
        // charset.
        String credentials = proxyConfig.getUserName() + ":" + 
                      proxyConfig.getUserPassword();
        Base64.Encoder b = Base64.getEncoder();
        credentials = b.encodeToString(credentials.getBytes());
        String httpAuthCommand = "Proxy-Authorization: Basic " + credentials;
        dao.writeBytes(httpAuthCommand);
        dao.writeBytes("\n");
      }
      // The empty line ends the request headers. The proxy does not reply until it arrives.
      dao.writeBytes("\n");

      String error = null;

      // The socket to the proxy is closed when the proxy refuses or its reply cannot be read.
      try {
        error = getHTTPResponseErrorCode(tcpSocket);
      }
      finally {
        if (!"200".equals(error))
          tcpSocket.close();
      }
      if (!"200".equals(error))
      {
        throw new IOException("Proxy server HTTP error: " + error);
      }
    }
    // then try to use the given proxy host/port
		else if (tcpProxyHost != null && tcpProxyPort != -1)
		{
			tcpSocket = new Socket(tcpProxyHost, tcpProxyPort);
			String error = null;

			new DataOutputStream(tcpSocket.getOutputStream()).writeBytes("CONNECT "
					+ origHost + ":" + origPort + " HTTP/1.0\n\n"); // use v1.0 to handshake

			try {
				error = getHTTPResponseErrorCode(tcpSocket);
			}
			finally {
				if (!"200".equals(error))
					tcpSocket.close();
			}

			if (!"200".equals(error)) {
				throw new IOException("Proxy server HTTP error: " + error);
			}
		}
		return tcpSocket;
	}

	/*
	 * read the proxy's status line and return its status code, then consume
	 * the remaining header lines
	 */
	public static String getHTTPResponseErrorCode(Socket tcpSocket)
			throws IOException {
		// Returned when the status line is missing or has fewer than two tokens. For "HTTP/1.0 200
		// Connection established", "200" is returned.
		String error = "HTTP response syntax error";
		// Bytes this reader buffers past the blank line are not handed back to the socket stream.
		BufferedReader is = new BufferedReader(new InputStreamReader(tcpSocket.getInputStream()));
		String line = is.readLine();

		StringTokenizer st = new StringTokenizer("");

		if(line != null)
			st = new StringTokenizer(line);

		// a. HTTP version
		if(st.hasMoreTokens())
			st.nextToken();
		// b. HTTP return code
		if(st.hasMoreTokens())
			error = st.nextToken();
		// consume remaining header/empty line
		// Reads until the blank line that ends the headers, or until end of stream.
		do
		{
			line = is.readLine();
		}
		while( line != null && !("".equals(line)));

		return error;
	}

}
