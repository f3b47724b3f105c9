/*
 * Builds a client and a server socket of each ProgressSocketFactory type on loopback and passes
 * bytes both ways, after making a throwaway PKCS12 keystore with the JDK's keytool and installing
 * it as both JSSE key store and trust store for the ssl and https types. Proxy cases use a
 * one-shot server thread that records the request head it reads and sends a fixed reply, so the
 * tests can check the CONNECT and POST lines and the Basic credentials, and how refusals,
 * oversized headers and silent servers are reported.
 */
package progress.message.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import progress.message.net.http.client.tunnel.HttpProxyConfig;

/**
 * The socket types end to end on loopback: bytes both ways, connect timeout, CONNECT proxy and
 * the HTTP tunnel handshake.
 */
public class SocketFactoryTest
{
    /**
     * Holds the keystore file; the folder lasts for the whole class and is removed afterwards.
     */
    @ClassRule
    public static TemporaryFolder s_tmp = new TemporaryFolder();

    /**
     * Order matters: in makeKeystore even entries get the keystore path and odd entries the
     * password.
     */
    private static final String[] SSL_PROPS = { "javax.net.ssl.keyStore", "javax.net.ssl.keyStorePassword",
                                                "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword" };

    private static InetAddress s_loopback;

    @BeforeClass
    public static void makeKeystore() throws Exception
    {
        s_loopback = InetAddress.getByName("127.0.0.1");
        File ks = new File(s_tmp.getRoot(), "ks.p12");
        // keytool from the running JDK makes one self-signed RSA key for CN=localhost, with the
        // same password for store and key.
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
            "-genkeypair", "-alias", "t", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
            "-validity", "2", "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "secret1",
            "-keypass", "secret1").redirectErrorStream(true).start();
        // The merged output is drained before waitFor so keytool cannot block on a full pipe.
        while (p.getInputStream().read() >= 0)
            ;
        assertEquals(0, p.waitFor());
        // The same file also serves as trust store, so the client side trusts the self-signed
        // certificate.
        for (int i = 0; i < SSL_PROPS.length; i++)
            System.setProperty(SSL_PROPS[i], (i % 2 == 0) ? ks.getPath() : "secret1");
    }

    @AfterClass
    public static void clearProps()
    {
        // Cleared so later test classes do not inherit this keystore.
        for (String prop : SSL_PROPS)
            System.clearProperty(prop);
    }

    @Test
    public void eachTypeCarriesBytesBothWays() throws Exception
    {
        Properties legacy = new Properties();
        legacy.put("USE_LEGACY_HTTP_SERVER", Boolean.TRUE);
        // "http" and "HTTP" both go through getType; the upper-case run gives its server socket
        // USE_LEGACY_HTTP_SERVER, so both server settings are used.
        String[] types = { "tcp", "http", "HTTP", "ssl", "https" };
        for (int i = 0; i < types.length; i++)
        {
            ProgressSocketFactory f = ProgressSocketFactory.getFactory(ProgressSocketFactory.getType(types[i]));
            // Port 0 takes a free port, bound to loopback with a backlog of five.
            final ProgressServerSocket ss = f.createProgressServerSocket(null, 0, 5, s_loopback,
                "HTTP".equals(types[i]) ? legacy : new Properties());
            // Carries an exception from the server thread back to the test thread, where it is
            // checked after the join.
            final Exception[] failed = new Exception[1];
            Thread server = new Thread() {
                public void run()
                {
                    try
                    {
                        ProgressSocket s = ss.accept();
                        byte[] b = new byte[4];
                        // The server reads exactly the four bytes of "ping" and answers with "re:"
                        // plus those bytes, seven in all, before closing.
                        new DataInputStream(s.getInputStream(8192, 1024, 4096)).readFully(b);
                        OutputStream os = s.getOutputStream(8192, 1024, 4096);
                        os.write(("re:" + new String(b)).getBytes());
                        os.flush();
                        s.close();
                    }
                    catch (Exception e)
                    {
                        failed[0] = e;
                    }
                }
            };
            server.start();
            try
            {
                // The last argument is i % 2 * 5000, so http and ssl connect with a 5000 ms
                // timeout and tcp, HTTP and https with 0.
                ProgressSocket c = f.createProgressSocket(null, "127.0.0.1", ss.getLocalPort(), null, null, i % 2 * 5000);
                c.getOutputStream().write("ping".getBytes());
                byte[] b = new byte[7];
                new DataInputStream(c.getInputStream()).readFully(b);
                assertEquals(types[i], "re:ping", new String(b));
                c.close();
            }
            finally
            {
                // Joined and closed in finally, so a failed assertion still leaves no thread or
                // port behind.
                server.join(5000);
                ss.close();
            }
            assertEquals(types[i], null, failed[0]);
        }
    }

    @Test
    public void unknownTypeIsRefused()
    {
        try
        {
            ProgressSocketFactory.getType("ftp");
            fail();
        }
        catch (ESocketConfigException e)
        {
            assertEquals("Unknown socket type: ftp", e.getMessage());
        }
    }

    @Test
    public void connectTimeoutOnSilentHttpServer() throws Exception
    {
        // The backlog lets the connect complete at the TCP level, but nothing is ever written
        // back, so the HTTP handshake cannot finish within 300 ms.
        ServerSocket silent = new ServerSocket(0, 5, s_loopback);
        // Name of the helper thread the factory leaves running; the finally block joins any such
        // thread so it does not outlive the test.
        String helper = "SocketConnectHelper Thread: host=127.0.0.1; port=" + silent.getLocalPort();
        try
        {
            ProgressSocketFactory.getFactory(ProgressSocketFactory.HTTP)
                .createProgressSocket(null, "127.0.0.1", silent.getLocalPort(), null, null, 300);
            fail();
        }
        catch (ESocketConnectTimeout e)
        {
            assertEquals("Connection to 127.0.0.1 was not made within 300 milliseconds", e.getMessage());
        }
        finally
        {
            silent.close();
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (t.getName().equals(helper))
                    t.join(5000);
        }
    }

    /**
     * A proxy that reads one request head into head, answers with answer and, after a 200,
     * echoes four bytes; after any other answer it adds "closed" once the client closes.
     */
    private static Thread proxy(final ServerSocket ss, final String answer, final List<String> head)
    {
        Thread t = new Thread() {
            public void run()
            {
                try (Socket s = ss.accept())
                {
                    // Reads the head as ISO-8859-1, one char per byte, up to the first empty line
                    // or the end of the stream.
                    BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
                    for (String line = r.readLine(); line != null && line.length() > 0; line = r.readLine())
                        head.add(line);
                    s.getOutputStream().write(answer.getBytes("ISO-8859-1"));
                    if (answer.contains(" 200 "))
                    {
                        char[] c = new char[4];
                        int n = 0;
                        // Collects up to four chars: n adds each read count, and the loop stops at
                        // four or once read returns -1; for "abcd" in one read, k=4 makes n=4 and
                        // ends it.
                        for (int k = 0; n < 4 && k >= 0; k = r.read(c, n, 4 - n))
                            n += k;
                        s.getOutputStream().write(new String(c, 0, n).getBytes());
                    }
                    else
                    {
                        // Waits at most five seconds for the client to close; a timeout lands in
                        // the catch and is recorded as its exception text instead of "closed".
                        s.setSoTimeout(5000);
                        if (r.read() == -1)
                            head.add("closed");
                    }
                }
                catch (IOException e)
                {
                    head.add(e.toString());
                }
            }
        };
        t.start();
        return t;
    }

    /**
     * Sends "abcd" and expects it back, which happens only if the proxy answered 200 and then
     * relayed the bytes.
     */
    private static void echo(ProgressSocket c) throws IOException
    {
        c.getOutputStream().write("abcd".getBytes());
        byte[] b = new byte[4];
        new DataInputStream(c.getInputStream()).readFully(b);
        assertEquals("abcd", new String(b));
        c.close();
    }

    @Test
    public void tcpThroughConnectProxyWithCredentials() throws Exception
    {
        try (ServerSocket ss = new ServerSocket(0, 5, s_loopback))
        {
            List<String> head = new ArrayList<String>();
            Thread t = proxy(ss, "HTTP/1.0 200 Connection established\r\n\r\n", head);
            // Arguments are a null first value, proxy host and port, user and password; port 7 is
            // only the target named in CONNECT and is never contacted.
            HttpProxyConfig config = new HttpProxyConfig(null, "127.0.0.1", ss.getLocalPort(), "u", "p");
            echo(ProgressSocketFactory.getFactory(ProgressSocketFactory.TCP).createProgressSocket(null, "127.0.0.1", 7,
                null, config, 0));
            // The config's text form does not show the password as psw=p.
            assertFalse(config.toString().contains("psw=p"));
            t.join(5000);
            assertEquals("CONNECT 127.0.0.1:7 HTTP/1.0", head.get(0));
            // The second head line carries Basic credentials, the base64 of "u:p".
            assertEquals("Proxy-Authorization: Basic " + Base64.getEncoder().encodeToString("u:p".getBytes()), head.get(1));
        }
        // With a default-constructed config, connectProxy returns null.
        assertNull(TCPProxy.connectProxy("127.0.0.1", 7, null, -1, new HttpProxyConfig()));
    }

    @Test
    public void tcpProxyAnsweringNon200() throws Exception
    {
        // a proxy config's proxy that refuses: the exception, and the socket to it is closed
        List<String> head = new ArrayList<String>();
        try (ServerSocket ss = new ServerSocket(0, 5, s_loopback))
        {
            Thread t = proxy(ss, "HTTP/1.0 403 Forbidden\r\n\r\n", head);
            try
            {
                // A 403 from the proxy becomes an IOException naming the status, and the proxy
                // then sees the client close its socket.
                TCPProxy.connectProxy("127.0.0.1", 7, null, -1, new HttpProxyConfig(null, "127.0.0.1", ss.getLocalPort(), null, null));
                fail();
            }
            catch (IOException e)
            {
                assertEquals("Proxy server HTTP error: 403", e.getMessage());
            }
            t.join(10000);
            assertEquals("closed", head.get(head.size() - 1));
        }

        ServerSocket ss = new ServerSocket(0, 5, s_loopback);
        head.clear();
        Thread t = proxy(ss, "HTTP/1.0 407 Proxy Authentication Required\r\n\r\n", head);
        try
        {
            // With no config passed, these system properties alone route the tcp factory through
            // the proxy; they are cleared in finally so other tests connect directly.
            System.setProperty("TUNNELING_PROXY_HOST", "127.0.0.1");
            System.setProperty("TUNNELING_PROXY_PORT", String.valueOf(ss.getLocalPort()));
            ProgressSocketFactory.getFactory(ProgressSocketFactory.TCP).createProgressSocket(null, "127.0.0.1", 7, null, null, 0);
            fail();
        }
        catch (IOException e)
        {
            assertEquals("Proxy server HTTP error: 407", e.getMessage());
        }
        finally
        {
            System.clearProperty("TUNNELING_PROXY_HOST");
            System.clearProperty("TUNNELING_PROXY_PORT");
            t.join(10000);
            ss.close();
        }
        assertEquals("closed", head.get(head.size() - 1));
    }

    @Test
    public void httpTunnelThroughProxyConfig() throws Exception
    {
        try (ServerSocket ss = new ServerSocket(0, 5, s_loopback))
        {
            List<String> head = new ArrayList<String>();
            // The 200 reply carries a repeated header, which must not stop the tunnel from
            // relaying.
            Thread t = proxy(ss, "HTTP/1.1 200 OK\r\nX-A: 1\r\nX-A: 2\r\n\r\n", head);
            echo(ProgressSocketFactory.getFactory(ProgressSocketFactory.HTTP).createProgressSocket(null, "127.0.0.1", 7,
                null, new HttpProxyConfig(null, "127.0.0.1", ss.getLocalPort(), "u", "p"), 0));
            t.join(5000);
            // Through a proxy the tunnel opens with a POST to the absolute /sonic URL on the
            // target, followed by Host and Proxy-Authorization.
            assertEquals("POST http://127.0.0.1:7/sonic HTTP/1.1", head.get(0));
            assertEquals("Host: 127.0.0.1:7", head.get(1));
            assertTrue(head.get(2).startsWith("Proxy-Authorization: Basic "));
        }
    }

    @Test
    public void httpHandshakeRefused() throws Exception
    {
        // The 9000-char header value pushes the reply head past the 8192-byte limit named in the
        // second error.
        StringBuffer big = new StringBuffer("HTTP/1.1 200 OK\r\nX-Big: ");
        for (int i = 0; i < 9000; i++)
            big.append('x');
        String[] answers = { "HTTP/1.1 404 Not Found\r\n\r\n", big.append("\r\n\r\n").toString() };
        String[] errors = { "HTTP tunnel handshake refused: HTTP/1.1 404 Not Found", "HTTP header longer than 8192 bytes" };
        for (int i = 0; i < answers.length; i++)
        {
            try (ServerSocket ss = new ServerSocket(0, 5, s_loopback))
            {
                Thread t = proxy(ss, answers[i], new ArrayList<String>());
                try
                {
                    // With no proxy, the fake server is the tunnel endpoint itself, so its reply
                    // is taken as the handshake answer.
                    ProgressSocketFactory.getFactory(ProgressSocketFactory.HTTP)
                        .createProgressSocket(null, "127.0.0.1", ss.getLocalPort(), null, null, 0);
                    fail();
                }
                catch (IOException e)
                {
                    assertEquals(errors[i], e.getMessage());
                }
                t.join(5000);
            }
        }
    }

    @Test
    public void httpServerRefusesOtherRequests() throws Exception
    {
        ProgressServerSocket ss = ProgressSocketFactory.getFactory(ProgressSocketFactory.HTTP)
            .createProgressServerSocket(null, 0, 5, s_loopback, new Properties());
        try (Socket c = new Socket("127.0.0.1", ss.getLocalPort()))
        {
            // A plain GET is not a tunnel request: accept throws, and the client is sent a 400
            // status line.
            c.getOutputStream().write("GET / HTTP/1.1\r\nHost: x\r\n\r\n".getBytes());
            try
            {
                ss.accept();
                fail();
            }
            catch (IOException e)
            {
                assertEquals("Not an HTTP tunnel request: GET / HTTP/1.1", e.getMessage());
            }
            assertEquals("HTTP/1.1 400 Bad Request", new BufferedReader(new InputStreamReader(c.getInputStream())).readLine());
        }
        finally
        {
            ss.close();
        }
    }
}
