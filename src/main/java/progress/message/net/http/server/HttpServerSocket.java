package progress.message.net.http.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;

import progress.message.net.ProgressServerSocket;
import progress.message.net.ProgressSocket;
import progress.message.net.http.client.ProgressHttpSocket;
import progress.message.net.http.client.tunnel.HttpClientSocket;

/**
 * The server end of the HTTP tunnel: accept reads the client's request head and answers 200;
 * the socket then carries the raw stream.
 */
public class HttpServerSocket extends ProgressServerSocket
{
    public HttpServerSocket(ServerSocket impl)
    {
        super(impl);
    }

    /**
     * A request other than a POST to /sonic is answered with 400, and the socket is closed and
     * an IOException thrown.
     */
    public ProgressSocket accept() throws IOException
    {
        Socket s = m_impl.accept();
        try
        {
            String request = HttpClientSocket.readHead(s.getInputStream());
            StringTokenizer st = new StringTokenizer(request);
            boolean ok = st.countTokens() == 3 && "POST".equals(st.nextToken()) && st.nextToken().endsWith("/sonic");
            s.getOutputStream().write((ok ? "HTTP/1.1 200 OK\r\n\r\n" : "HTTP/1.1 400 Bad Request\r\n\r\n").getBytes("ISO-8859-1"));
            s.getOutputStream().flush();
            if (!ok)
                throw new IOException("Not an HTTP tunnel request: " + request);
        }
        catch (IOException e)
        {
            s.close();
            throw e;
        }
        return new ProgressHttpSocket(s);
    }
}
