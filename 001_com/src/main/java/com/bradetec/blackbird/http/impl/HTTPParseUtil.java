package com.bradetec.blackbird.http.impl;

/**
 * Parsing of HTTP header values and header lines.
 */
public class HTTPParseUtil
{
    /**
     * One row per comma-separated element: row[0] the token, row[1] its =value or null.
     */
    public static String[][] tokenizeHeader(String value)
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
