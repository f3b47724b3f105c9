package com.bradetec.blackbird.http.impl;

/**
 * <code>HTTPHeader</code> conveys information about an HTTP header.
 */
public final class HTTPHeader {
	/* package */ HTTPHeader(String theHeaderName, String theHeaderValue) {
		m_headerName  = theHeaderName;
		m_headerValue = theHeaderValue;
	}

	/**
     * Gets the name of this header.
     *
     * @return The name of this header.
     */
    public final String getHeaderName() {
    	return m_headerName;
    }

    /**
     * Gets the value of this header.
     *
     * @return The value of this header.
     */
    public final String getHeaderValue() {
    	return m_headerValue;
    }

    /**
     * Adds the specified header value to this header's value, creating a comma delimited
     * list of header values.
     *
     * @param theHeader A header with a value that is to be added to this header's value.
     * @return This header after the values have been added.
     */
    public final HTTPHeader addHeaderValue(HTTPHeader theHeader) {
    	// This merges repeated headers of the same name. For example, values "a" and "b" become
    	// "a, b". A null argument throws NullPointerException.
    	m_headerValue = m_headerValue + ", " + theHeader.m_headerValue;
    	m_tokenized = null;
    	return this;
    }
    
    /**
     * Appends the specified header value to the end of the existing header value.
     *
     * @param theString a string to be appended to this header's value.
     * @return This header after the value has been appended.
     */
    public final HTTPHeader appendToHeaderValue(String theString) {
    	m_headerValue = m_headerValue + theString;
    	m_tokenized = null;
    	return this;
    }
    
    /**
     * Returns a string representation of this header.
     *
     * @return A string representing this HTTP header.
     */
    @Override
    public final String toString() {
    	// The result has the form "Name: value", with one space after the colon.
    	return m_headerName + ":" + " " + m_headerValue;
    }
    
    /**
     * Determines if the tokenized header value contains the specified token.
     *
     * @param t The token to search for.
     * @return <code>true</code> if the token was found.
     */
    public boolean containsToken(String t) {
    	// Create token array if not already created
    	if (m_tokenized == null) {
    		// The value is tokenized on the first call after it was set or changed, and later calls
    		// reuse this array.
    		m_tokenized = HTTPParseUtil.tokenizeHeader(m_headerValue);
    	}

    	// Iterate through all of the tokens looking for the one passed in
    	for (int i=0; i < m_tokenized.length; ++i) {
            // Check for errors and exit if found
    		if (m_tokenized[i][0] == null) {
    			// A null token marks a parse error. The search stops here even if a later token
    			// would match.
    			return false;
    		}

            // See if token is found
    		if (m_tokenized[i][0].equalsIgnoreCase(t)) {
    			// TODO: Do we need to set the value or do we just return true?
    			m_tokenized[i][0] = t;
    			// Matching ignores case, and the cached token is replaced with the caller's
    			// spelling before returning.
    			return true;
    		}
    	}

    	// Token was not found
    	return false;
    }
    
	private final String m_headerName;
	private String m_headerValue;
	/**
	 * This stays null until containsToken first runs, and again after the value changes. Element 0
	 * of each row holds the token.
	 */
	private String [][] m_tokenized = null;
}
