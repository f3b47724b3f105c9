package progress.message.net.http.client.tunnel;

/**
 * An HTTP proxy: where it is and whom to log in as.
 */
public interface IHttpProxyConfig
{
    String getHost();

    int getPort();

    String getUserName();

    String getUserPassword();
}
