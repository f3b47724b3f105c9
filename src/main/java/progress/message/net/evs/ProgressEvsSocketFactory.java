/*
 * Maps a transport method name to socket classes: "tcp" gives TCP sockets whose plain output
 * stream is an EvsOutputStream, and "http" gives the HTTP tunnel sockets. Client creation passes
 * its arguments to the chosen socket's constructor, while server creation opens a
 * java.net.ServerSocket or delegates to HttpServerSocketFactory. The tcp server socket wraps each
 * accepted connection in the same class as the tcp client socket, so both ends write through
 * EvsOutputStream. Names match case-sensitively, so "TCP" fails like any unknown name.
 */
package progress.message.net.evs;

import com.bradetec.blackbird.evs.nio.nwlink.strm.EvsOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.Principal;
import java.util.Properties;

import progress.message.net.ESocketConfigException;
import progress.message.net.ProgressInetAddress;
import progress.message.net.ProgressServerSocket;
import progress.message.net.ProgressSocket;
import progress.message.net.prAccessor;
import progress.message.net.http.client.ProgressHttpSocket;
import progress.message.net.http.client.tunnel.IHttpProxyConfig;
import progress.message.net.http.server.HttpServerSocketFactory;
import progress.message.net.tcp.AbstractTcpSocket;

/**
 * Makes the client and server sockets of the "tcp" and "http" methods.
 */
public class ProgressEvsSocketFactory
{
    public static ProgressSocket createProgressSocket(String method, Principal principal, String host, int port,
                                                      Object props, IHttpProxyConfig pConfig) throws IOException
    {
        // A null method matches neither name and reaches the throw below.
        if ("tcp".equals(method))
            return new EvsTcpSocket(principal, host, port, props, pConfig);
        if ("http".equals(method))
            return new ProgressHttpSocket(principal, host, port, props, pConfig);
        // The message is the STR006 text plus the name, so "udp" gives "Unknown socket type: udp".
        throw new ESocketConfigException(prAccessor.getString("STR006") + method);
    }

    /**
     * A null bindAddr listens on all local addresses.
     */
    public static ProgressServerSocket createProgressServerSocket(String method, Principal principal, int port,
                                                                  int backlog, ProgressInetAddress bindAddr,
                                                                  Properties props) throws IOException
    {
        // The ServerSocket constructor binds at once, so a port already in use fails here with an
        // IOException.
        if ("tcp".equals(method))
            return new EvsTcpServerSocket(new ServerSocket(port, backlog,
                bindAddr == null ? null : bindAddr.getInetAddress()));
        if ("http".equals(method))
            return HttpServerSocketFactory.create(principal, port, backlog, bindAddr, props);
        throw new ESocketConfigException(prAccessor.getString("STR006") + method);
    }

    /**
     * A TCP socket whose plain output stream is an EvsOutputStream.
     */
    private static class EvsTcpSocket extends AbstractTcpSocket
    {
        EvsTcpSocket(Principal principal, String host, int port, Object props, IHttpProxyConfig pConfig)
            throws IOException
        {
            super(principal, host, port, props, pConfig);
        }

        EvsTcpSocket(Socket socket)
        {
            super(socket);
        }

        public OutputStream getOutputStream() throws IOException
        {
            // Each call makes a new EvsOutputStream over the socket's stream, and input streams
            // are left unwrapped.
            return new EvsOutputStream(m_impl.getOutputStream());
        }
    }

    private static class EvsTcpServerSocket extends ProgressServerSocket
    {
        EvsTcpServerSocket(ServerSocket impl)
        {
            super(impl);
        }

        public ProgressSocket accept() throws IOException
        {
            // Accepted connections become EvsTcpSocket, so server-side writes also go through
            // EvsOutputStream.
            return new EvsTcpSocket(m_impl.accept());
        }
    }
}
