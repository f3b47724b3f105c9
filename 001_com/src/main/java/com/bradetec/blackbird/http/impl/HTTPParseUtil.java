package com.bradetec.blackbird.http.impl;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

    /**
     * Turns header lines ("Name: value") into HTTPHeaders, keyed by the lower-case name, in the
     * order the names first appear. A repeated name is merged into the first header with
     * addHeaderValue; a line that starts with a space or a tab continues the value before it.
     */
    public static Map<String, HTTPHeader> parseHeaders(List<String> lines) throws IOException
    {
        Map<String, HTTPHeader> headers = new LinkedHashMap<String, HTTPHeader>();
        HTTPHeader last = null;
        for (String line : lines)
        {
            if (last != null && line.length() > 0 && (line.charAt(0) == ' ' || line.charAt(0) == '\t'))
            {
                last.appendToHeaderValue(" " + line.trim());
                continue;
            }
            int colon = line.indexOf(':');
            if (colon <= 0)
                throw new IOException("Invalid HTTP header line: " + line);
            HTTPHeader header = new HTTPHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            String key = header.getHeaderName().toLowerCase();
            HTTPHeader first = headers.get(key);
            if (first == null)
                headers.put(key, header);
            else
                first.addHeaderValue(header);
            last = (first == null) ? header : first;
        }
        return headers;
    }
}
