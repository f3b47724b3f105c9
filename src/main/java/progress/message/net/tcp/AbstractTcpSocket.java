/*
 * Opens the TCP connection behind a ProgressSocket and stores it in m_impl. A proxy configuration
 * with a non-blank host routes the connection through TCPProxy. When TCPProxy returns no socket, a
 * direct Socket is opened and tuned from SessionConfig. A second constructor wraps an existing
 * socket.
 */
package progress.message.net.tcp;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.Principal;

import progress.message.net.ProgressInetAddress;
import progress.message.net.ProgressSocket;
import progress.message.net.TCPProxy;
import progress.message.net.http.client.tunnel.IHttpProxyConfig;
import progress.message.zclient.SessionConfig;

public abstract class AbstractTcpSocket extends ProgressSocket {
    public AbstractTcpSocket(Principal principal, String host, int port, Object properties,
                           IHttpProxyConfig pConfig)
    throws UnknownHostException, IOException {
        // A missing proxy configuration, or one whose host is null or blank, counts as no proxy.
        if(pConfig != null && pConfig.getHost() != null && pConfig.getHost().trim().length() > 0)
            m_impl = TCPProxy.connectProxy(host, port, null, -1, pConfig);
        else
            m_impl = TCPProxy.connectProxy(host, port);

        // A null result means TCPProxy made no connection, so the host is reached directly; the
        // tuning below applies only to this direct socket.
        if (m_impl == null)
		{
			m_impl = new Socket(host, port);

			if (ProgressInetAddress.debugIPAddress())
			{
				ProgressInetAddress.showIPAddressDiagnostic("AbstractTcpSocket (" + getClass().getName() + ") " + 
										"opened connection to host = " + host + ", port = " + port +
										", InetAddress = " + m_impl.getInetAddress());
            }
            
            // Buffer sizes change only when configured above zero. A SocketException from any
            // option is ignored, so the open connection is still used.
            try 
            {
                m_impl.setTcpNoDelay(SessionConfig.TCP_NODELAY);

                // set FD send and receive FD buffer size if
                // specified
                if (SessionConfig.SOCKET_MAX_SEND_BUFFER_SIZE > 0)
                    m_impl.setSendBufferSize(SessionConfig.SOCKET_MAX_SEND_BUFFER_SIZE);
                if (SessionConfig.SOCKET_MAX_RCV_BUFFER_SIZE > 0)
                    m_impl.setReceiveBufferSize(SessionConfig.SOCKET_MAX_RCV_BUFFER_SIZE);
            } catch (SocketException ignore) { }
		}
	}

    protected AbstractTcpSocket(Socket socket) {
        m_impl = socket;
    }

    public void setSoTimeout(int timeout) throws IOException {
        m_impl.setSoTimeout(timeout);
    }
}
