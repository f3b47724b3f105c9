/*
 * Holds the protocol, host, port and credentials of a proxy server, and hands them out through the
 * getters. The values are set either by the five-argument constructor or by parsing a URL string
 * in processURL. Until set, the protocol is "http", the port -1 and the other fields null, and
 * toString prints the values with the password hidden.
 */
package progress.message.net.http.client.tunnel;

import progress.message.zclient.SessionConfig;

/**
 * default proxy configuration implementation
 */
public class HttpProxyConfig implements IHttpProxyConfig {

    /** the default protocol*/
    protected static final String HTTP_PROTOCOL = "http";

    /** the protocol, e.g. http or https*/
    protected String m_proxyProtocol = HTTP_PROTOCOL;

    /** Proxy-server address */
    protected String m_proxyHost;

    /** Proxy-server port */
    protected int m_proxyPort = -1;

    /** Proxy-server username */
    protected String m_proxyUserName;

    /** Proxy-server password */
    protected String m_proxyUserPassword;
 
    public HttpProxyConfig()
    {
    }

    /**
     * 
     * @param proxyProtocol protcol, e.g. http, https
     * @param proxyHost proxy host
     * @param proxyPort proxy port
     * @param userName username for proxy authentication
     * @param userPassword password for proxy authentication
     */
    public HttpProxyConfig(String proxyProtocol, String proxyHost, int proxyPort, String userName, String userPassword) 
    {
       // A null or blank protocol, as both factories pass, falls back to "http"; host, port and
       // credentials are stored without checks.
       if(proxyProtocol == null || proxyProtocol.trim().length() == 0)
           proxyProtocol = HTTP_PROTOCOL;

		m_proxyProtocol = proxyProtocol;
        m_proxyHost = proxyHost;	
        m_proxyPort = proxyPort;
        m_proxyUserName = userName;
        m_proxyUserPassword = userPassword;	
    }
    
    /**
     * @return host
    */
    public final String getHost(){
        return m_proxyHost;
    }

    /**
     * @return port
    */
    public final int getPort(){
        return m_proxyPort;
    }

    /**
     * @return username
    */
    public final String getUserName(){
        return m_proxyUserName;
    }

    /**
     * @return password
    */
    public final String getUserPassword(){
        return m_proxyUserPassword;
    }

    /**
     * @return return protocol
    */
    public String getProtocol()
    {
        return m_proxyProtocol;
    }

    public final String toString()
    {
        // The password shows as "****" when set and as null otherwise, so logging this object does
        // not reveal it.
        return getProtocol() + "://" + getHost() + ":" + getPort() + "/uid=" + getUserName() + ", psw=" + (m_proxyUserPassword == null ? null : "****");
    }

    protected final void processURL(String url)
    {
        if (url == null || url.trim().length() == 0)
            return;

        url = url.trim();

        String proxyPortStr = null;

        try 
        {
        	if (!url.startsWith("HTTP://") && !url.startsWith("http://") && !url.startsWith("HTTPS://") && !url.startsWith("https://")) 
        	{
        	    // Example: "proxy:8080" splits at the last colon into host "proxy" and port 8080.
        	    // With no colon at all, substring(0, -1) throws and the catch below logs it.
        	    int portIndex = url.lastIndexOf(":");  
                m_proxyHost = url.substring(0, portIndex);
                proxyPortStr = url.substring(portIndex + 1);
        	}
        	else
        	{
        	    int hostIndex = url.indexOf(":");
        	    m_proxyProtocol = url.substring(0, hostIndex);
        	    
        	    int portIndex = url.lastIndexOf(":");
        	    m_proxyHost = url.substring(hostIndex + 3, portIndex);
        	    proxyPortStr = url.substring(portIndex + 1);
        	}

            if(proxyPortStr != null)
                m_proxyPort = Integer.parseInt(proxyPortStr);
        } 
        catch (Exception e) 
        {
            // A parse failure is logged twice, once at INFO with a format hint and once at SEVERE
            // with the exception, and it is not rethrown. Fields assigned before the failure keep
            // their new values.
            String msg = "Invalid URL: " + url +
            ". Make sure proper URL format is used - e.g. http://host:port";

            SessionConfig.logMessage(msg, SessionConfig.INFO);
            msg = "Invalid URL: " + url + ". " + e.getClass().getName() + ". " + e.getMessage();
            SessionConfig.logMessage(msg, SessionConfig.SEVERE);
        }
        
        
        // Keeps the protocol non-blank, falling back to "http" if it is null or blank at this
        // point.
        if(m_proxyProtocol == null || m_proxyProtocol.trim().length() == 0)
            m_proxyProtocol = HTTP_PROTOCOL;
    }
}
