package progress.message.net;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import progress.message.net.http.client.tunnel.HttpProxyConfig;

public class TCPProxyTest
{
    private final ServerSocket m_server;
    private final List<String> m_request = new ArrayList<String>();
    private Thread m_proxy;

    public TCPProxyTest() throws IOException
    {
        m_server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    }

    /**
     * A one-connection proxy on loopback: it reads the request head, answers with the status
     * line given and, after a 200, echoes one line through the tunnel.
     */
    private void startProxy(final String statusLine)
    {
        m_proxy = new Thread("test proxy") {
            public void run()
            {
                try (Socket s = m_server.accept())
                {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
                    String line;
                    while ((line = in.readLine()) != null && line.length() > 0)
                        m_request.add(line);
                    OutputStream out = s.getOutputStream();
                    out.write((statusLine + "\r\nProxy-Agent: test\r\n\r\n").getBytes("US-ASCII"));
                    out.flush();
                    if (statusLine.contains(" 200 ") && (line = in.readLine()) != null)
                        out.write(("echo " + line + "\n").getBytes("US-ASCII"));
                }
                catch (IOException e)
                {
                    // The test sees what the client got.
                }
            }
        };
        m_proxy.start();
    }

    @After
    public void stopProxy() throws Exception
    {
        m_server.close();
        m_proxy.join(5000);
    }

    @Test
    public void tunnelsThroughTheConfiguredProxyWithBasicCredentials() throws Exception
    {
        startProxy("HTTP/1.0 200 Connection established");
        HttpProxyConfig config = new HttpProxyConfig(null, "127.0.0.1", m_server.getLocalPort(), "user", "pw");
        try (Socket s = TCPProxy.connectProxy("broker.example", 2506, "127.0.0.1", 1, config))
        {
            s.getOutputStream().write("ping\n".getBytes("US-ASCII"));
            assertEquals("echo ping", new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII")).readLine());
        }
        m_proxy.join(5000);
        assertEquals("[CONNECT broker.example:2506 HTTP/1.0, Proxy-Authorization: Basic dXNlcjpwdw==]", m_request.toString());
    }

    @Test
    public void aRefusalIsAnIOException() throws Exception
    {
        startProxy("HTTP/1.0 407 Proxy Authentication Required");
        IOException e = assertThrows(IOException.class,
                                     () -> TCPProxy.connectProxy("broker.example", 2506, "127.0.0.1", m_server.getLocalPort(), null));
        assertEquals("Proxy server HTTP error: 407", e.getMessage());
        m_proxy.join(5000);
        assertEquals("[CONNECT broker.example:2506 HTTP/1.0]", m_request.toString());
        assertNull(TCPProxy.connectProxy("broker.example", 2506, null, -1, new HttpProxyConfig()));
    }
}
