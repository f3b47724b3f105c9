package com.bradetec.blackbird.http.impl;

import com.bradetec.blackbird.evs.EEvsIOException;
import com.bradetec.blackbird.evs.nio.nwlink.EvsNetworkLink;
import com.bradetec.blackbird.evs.nio.nwlink.http.EvsHTTPNetworkLink;

/**
 * <code>HTTPConstants</code> is a container for HTTP related constants.
 */
public final class HTTPConstants {
    /**
     * Flag to indicate Debug mode
     */
	public static final boolean DEBUG               = EvsHTTPNetworkLink.DEBUG_NEW_HTTP;
    /**
     * These two flags are fixed at false, so turning on the logging they guard means changing the
     * source, not setting a system property.
     */
    public static final boolean DEBUG_UNEXPECTED    = EvsHTTPNetworkLink.DEBUG_UNEXPECTED;
    public static final boolean DEBUG_PERFORMANCE   = false;
    public static final boolean DEBUG_LIFECYCLE     = false;

    /**
     * Maximum allowed length on an HTTP header line
     */
    static final int MAX_HTTP_HEADER_LINE_LENGTH    = 8 * 1024;

    /**
     * Maximum number of allowed bytes in the body of an HTTP response chunk.
     */
    static final int MAX_HTTP_CHUNK_SIZE            = 64 * 1024;
    
    /**
     * The NTLM authentication domain
     */
    public static final String HTTP_NTLM_AUTH_DOMAIN;
    static {
        // An unset property leaves null, but a denied read gives an empty string, so callers may
        // see either one when no domain is configured.
        String authDom = null;
        try {
            authDom = System.getProperty("http.auth.ntlm.domain");
        } 
        catch (SecurityException se) {
            System.out.println("Invalid property permissions denied for: http.auth.ntlm.domain");
            authDom = "";
        }
        HTTP_NTLM_AUTH_DOMAIN = authDom;
    }

    /**
     * The non-proxy hosts system property
     */
    static final String HTTP_NON_PROXY_HOSTS_PROP      = "http.nonProxyHosts";

    /**
     * A single in-memory image of the various non-proxy hosts. The value of
     * the <b>http.nonProxyHosts</b> system property should never be accessed
     * directly. Instead, this static should be used. The <b>http.nonProxyHosts</b>
     * system property is read and cached at <code>HTTPConstants</code>
     * class load time.
     */
    static final String HTTP_NON_PROXY_HOSTS;
    static {
        // Unlike the NTLM domain, a denied read leaves null here, the same as when the property is
        // unset.
        String nonProxyHosts = null;
        try {
        	nonProxyHosts = System.getProperty(HTTP_NON_PROXY_HOSTS_PROP);
        } 
        catch (SecurityException se) {
            System.out.println("Invalid property permissions denied for: " + HTTP_NON_PROXY_HOSTS_PROP);
        }
        HTTP_NON_PROXY_HOSTS = nonProxyHosts;
    }

    /**
     * System property for the maximum number of HTTP requests that can be 
     * simultaneously outstanding to any given remote server.
     */
    static final String HTTP_MAX_PIPELINE_REQUESTS_PROP  = "sonic.httpclient.maxPipelineRequests";

    /**
     * A single in-memory image of the maximum pipelined requests allowed on a single 
     * connection. The value of the <b>sonic.httpclient.maxPipelineRequests</b> system 
     * property should never be accessed directly. Instead, this static should be used. 
     * The <b>sonic.httpclient.maxPipelineRequests</b> system property is read and cached at 
     * <code>HTTPConstants</code> class load time.
     */
    public static final int HTTP_MAX_PIPELINE_REQUESTS;
    static {
        // With this default, there is no practical limit on outstanding requests when the property
        // is unset, unparseable or unreadable. The value is trimmed, but zero or negative numbers
        // are accepted as given.
        int maxPipelineRequests = Integer.MAX_VALUE;
        try {
            String maxPipelineRequestsStr = System.getProperty(HTTP_MAX_PIPELINE_REQUESTS_PROP);
            if (maxPipelineRequestsStr != null)
                maxPipelineRequests = Integer.parseInt(maxPipelineRequestsStr.trim());
        }
        catch (NumberFormatException nfe) {
            // A parse failure keeps the default set above. The error is reported and class loading
            // carries on.
            System.err.println(HTTP_MAX_PIPELINE_REQUESTS_PROP + ": " + nfe.getMessage());
            nfe.printStackTrace();
        }
        catch (SecurityException se) {
            System.out.println("Invalid property permissions denied for: " + HTTP_MAX_PIPELINE_REQUESTS_PROP);            
        }
        HTTP_MAX_PIPELINE_REQUESTS = maxPipelineRequests;
    }

    /**
     * System property for the maximum number of bytes to be accumulated when
     * reading an HTTP header.
     */
    static final String MAX_HTTP_HEADER_BUFFER_SIZE_PROP = "sonic.http.maxHeaderBufferSize";

    /**
     * A single in-memory image of the maximum number of bytes to be accumulated when
     * reading an HTTP header. The value of the <b>sonic.http.maxHeaderBufferSize</b> 
     * system property should never be accessed directly. Instead, this static should 
     * be used. The <b>sonic.http.maxHeaderBufferSize</b> system property is read and 
     * cached at <code>HTTPConstants</code> class load time.
     */
    public static final int MAX_HTTP_HEADER_BUFFER_SIZE;
    static {
        // The default equals the single-line limit, 8 * 1024 = 8192 bytes, so by default the whole
        // header may be only as large as one maximal line. No range check is applied to a
        // configured value.
        int maxHeaderBufferSize = HTTPConstants.MAX_HTTP_HEADER_LINE_LENGTH;
        try {
            String maxHeaderBufferSizeStr = System.getProperty(MAX_HTTP_HEADER_BUFFER_SIZE_PROP);
            if (maxHeaderBufferSizeStr != null)
                maxHeaderBufferSize = Integer.parseInt(maxHeaderBufferSizeStr.trim());
        }
        catch (NumberFormatException nfe) {
            System.err.println(MAX_HTTP_HEADER_BUFFER_SIZE_PROP + ": " + nfe.getMessage());
            nfe.printStackTrace();
        }
        catch (SecurityException se) {
            System.out.println("Invalid property permissions denied for: " + MAX_HTTP_HEADER_BUFFER_SIZE_PROP);            
        }
        MAX_HTTP_HEADER_BUFFER_SIZE = maxHeaderBufferSize;
    }

    /**
     * System property for the HTTP chunking threshold. Defaults to 0 when absent.
     */
    static final String HTTP_CHUNKING_THRESHOLD_PROP = "sonic.httpclient.chunkingThreshold";

    /**
     * A single in-memory image of the chunking threshold.
     * The value of the <b>sonic.httpclient.chunkingThreshold</b> 
     * system property should never be accessed directly. Instead, this static should 
     * be used. The <b>sonic.httpclient.chunkingThreshold</b> system property is read and 
     * cached at <code>HTTPConstants</code> class load time.
     */
    public static final int HTTP_CHUNKING_THRESHOLD;
    static {
        int chunkingThreshold = 0;
        try {
            // Unlike the other numeric properties, this value is not trimmed. For example, " 1024"
            // fails to parse and the threshold stays 0.
            String chunkingThresholdStr = System.getProperty(HTTP_CHUNKING_THRESHOLD_PROP);
            if (chunkingThresholdStr != null)
            	chunkingThreshold = Integer.parseInt(chunkingThresholdStr);
        }
        catch (NumberFormatException nfe) {
            System.err.println(HTTP_CHUNKING_THRESHOLD_PROP + ": " + nfe.getMessage());
            nfe.printStackTrace();
        }
        catch (SecurityException se) {
            System.out.println("Invalid property permissions denied for: " + HTTP_CHUNKING_THRESHOLD_PROP);            
        }
        HTTP_CHUNKING_THRESHOLD = chunkingThreshold;
    }

    public static final String HTTP_NTLM_AUTH_WORKSTATION;
    static {
    	// The property takes precedence. The local host name is looked up only when the property
    	// is unset.
    	String workstation = null;
    	try {
    		workstation = System.getProperty("sonic.http.auth.ntlmWorkStation");
    	}
    	catch (SecurityException se) {
    		System.out.println("Invalid property permissions denied for: sonic.http.auth.ntlmWorkStation");
    	}
    	if (workstation == null) {
    		try {
    			workstation = EvsNetworkLink.LINK_INTERCEPTOR.getLocalHostName();
    		}
    		catch (EEvsIOException e) {
    	        // In this case the workstation name is left null.
    	        System.out.println("Unable to determine name of local host for use as HTTP NTLM authentication workstation name: " + e.toString());
    		}
    	}
        HTTP_NTLM_AUTH_WORKSTATION = workstation;
    }
    
    public static final boolean HTTP_RUNNING_FROM_BROWSER;
    static {
        // A security manager from the Java plug-in indicates running inside a browser
        SecurityManager manager = System.getSecurityManager();
		// With no security manager this is false. Detection relies only on the prefix of the
		// manager's class name.
		HTTP_RUNNING_FROM_BROWSER = (manager != null && (manager.getClass().getName().startsWith("sun.plugin")));
    }
}
