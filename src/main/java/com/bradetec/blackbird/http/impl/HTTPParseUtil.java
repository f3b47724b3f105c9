package com.bradetec.blackbird.http.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parsing of HTTP header values and header lines.
 */
public class HTTPParseUtil {
    /**
     * One row per comma-separated element: row[0] the token, row[1] its =value or null, both
     * trimmed, a quoted value without its quotes. A comma inside a quoted string does not
     * separate. An empty element gives a row whose token is null; a null value gives no rows.
     */
    public static String[][] tokenizeHeader(String value) {
        if (value == null)
            return new String[0][];
        List<String[]> rows = new ArrayList<String[]>();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i <= value.length(); i++) {
            char c = i < value.length() ? value.charAt(i) : ',';
            if (quoted && c == '\\' && i + 1 < value.length())
                i++;
            else if (c == '"')
                quoted = !quoted;
            else if (c == ',' && (!quoted || i == value.length())) {
                String element = value.substring(start, i);
                start = i + 1;
                int eq = element.indexOf('=');
                String token = (eq == -1 ? element : element.substring(0, eq)).trim();
                String v = eq == -1 ? null : element.substring(eq + 1).trim();
                if (v != null && v.length() >= 2 && v.charAt(0) == '"' && v.charAt(v.length() - 1) == '"')
                    v = v.substring(1, v.length() - 1);
                rows.add(new String[] { token.length() == 0 ? null : token, v });
            }
        }
        return rows.toArray(new String[rows.size()][]);
    }

    /**
     * Turns header lines ("Name: value") into HTTPHeaders, keyed by the lower-case name, in the
     * order the names first appear. A repeated name is merged into the first header with
     * addHeaderValue.
     */
    public static Map<String, HTTPHeader> parseHeaders(List<String> lines) throws IOException {
        Map<String, HTTPHeader> headers = new LinkedHashMap<String, HTTPHeader>();
        for (String line : lines) {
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
        }
        return headers;
    }
}
