package progress.message.net.http.client.tunnel;

import java.io.IOException;
import java.net.Socket;

/**
 * The client end of an HTTP tunnel: after the handshake it carries the raw stream.
 */
public class HttpClientSocket extends Socket
{
    public HttpClientSocket(String host, int port, Object props, IHttpProxyConfig pConfig) throws IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
