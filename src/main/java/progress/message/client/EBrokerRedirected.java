package progress.message.client;

/**
 * The broker sent the client to another broker; the new URL is what to connect to instead.
 */
public class EBrokerRedirected extends EGeneralException {
    private String m_newBrokerURL;

    public EBrokerRedirected(String newBrokerURL) {
        super("Redirected to " + newBrokerURL);
        m_newBrokerURL = newBrokerURL;
    }

    public String getNewBrokerURL() {
        return m_newBrokerURL;
    }
}
