package progress.message.net.http.client.tunnel;

import com.bradetec.blackbird.http.impl.HTTPConstants;
import com.bradetec.blackbird.http.impl.HTTPHeader;
import com.bradetec.blackbird.http.impl.HTTPParseUtil;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.StringTokenizer;

import progress.message.zclient.SessionConfig;

/**
 * The client end of an HTTP tunnel: after the handshake it carries the raw stream.
 */
public class HttpClientSocket extends Socket
{
    /**
     * Connects to the proxy of pConfig when it names one (a non-blank host and a port other than
     * -1), else to host and port, and makes the tunnel handshake. props is not used.
     */
    public HttpClientSocket(String host, int port, Object props, IHttpProxyConfig pConfig) throws IOException
    {
        if (pConfig == null || pConfig.getHost() == null || pConfig.getHost().trim().length() == 0 ||
            pConfig.getPort() == -1)
            pConfig = null;
        try
        {
            if (pConfig != null)
                connect(new InetSocketAddress(pConfig.getHost(), pConfig.getPort()));
            else
                connect(new InetSocketAddress(host, port));
            handshake(this, host, port, pConfig);
        }
        catch (IOException e)
        {
            close();
            throw e;
        }
    }

    /**
     * Sends the tunnel request for host and port over the connected socket s (to a proxy: the
     * absolute URI, with Basic credentials when pConfig has a user) and fails unless the answer
     * is 200. The stream then carries the raw bytes.
     */
    public static void handshake(Socket s, String host, int port, IHttpProxyConfig pConfig) throws IOException
    {
        String uri = (pConfig == null) ? "/sonic" : "http://" + host + ":" + port + "/sonic";
        StringBuffer req = new StringBuffer();
        req.append("POST ").append(uri).append(" HTTP/1.1\r\n");
        req.append("Host: ").append(host).append(":").append(port).append("\r\n");
        if (pConfig != null && pConfig.getUserName() != null && pConfig.getUserName().trim().length() > 0)
        {
            String cred = pConfig.getUserName() + ":" + pConfig.getUserPassword();
            req.append("Proxy-Authorization: Basic ").append(Base64.getEncoder().encodeToString(cred.getBytes()))
               .append("\r\n");
        }
        req.append("\r\n");
        OutputStream os = s.getOutputStream();
        os.write(req.toString().getBytes("ISO-8859-1"));
        os.flush();

        String status = readHead(s.getInputStream());
        StringTokenizer st = new StringTokenizer(status);
        if (st.hasMoreTokens())
            st.nextToken();
        if (!st.hasMoreTokens() || !"200".equals(st.nextToken()))
            throw new IOException("HTTP tunnel handshake refused: " + status);
    }

    /**
     * Reads an HTTP head (the first line, the header lines, a blank line) byte by byte, so that
     * no byte after it is taken from the stream, and returns its first line. More than
     * HTTPConstants.MAX_HTTP_HEADER_BUFFER_SIZE bytes fail with an IOException.
     */
    public static String readHead(InputStream in) throws IOException
    {
        List<String> lines = new ArrayList<String>();
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int total = 0;
        while (true)
        {
            int b = in.read();
            if (b < 0)
                throw new EOFException("End of stream in HTTP header");
            if (++total > HTTPConstants.MAX_HTTP_HEADER_BUFFER_SIZE)
                throw new IOException("HTTP header longer than " + HTTPConstants.MAX_HTTP_HEADER_BUFFER_SIZE + " bytes");
            if (b != '\n')
            {
                line.write(b);
                continue;
            }
            String text = line.toString("ISO-8859-1");
            line.reset();
            if (text.endsWith("\r"))
                text = text.substring(0, text.length() - 1);
            if (text.length() == 0)
                break;
            lines.add(text);
        }
        if (lines.isEmpty())
            throw new IOException("Empty HTTP header");
        List<String> headerLines = lines.subList(1, lines.size());
        for (HTTPHeader header : HTTPParseUtil.parseHeaders(headerLines).values())
        {
            if (HTTPConstants.DEBUG)
                SessionConfig.logln("HTTP tunnel header " + header);
        }
        return lines.get(0);
    }
}
