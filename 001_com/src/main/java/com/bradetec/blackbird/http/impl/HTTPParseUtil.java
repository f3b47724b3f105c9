package com.bradetec.blackbird.http.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * Parsing of HTTP header values and header lines.
 */
public class HTTPParseUtil
{
    /**
     * One row per comma-separated element: row[0] the token, row[1] its =value or null, both
     * trimmed, a quoted value without its quotes. A comma inside a quoted string does not
     * separate. An empty element gives a row whose token is null; a null value gives no rows.
     */
    public static String[][] tokenizeHeader(String value)
    {
        if (value == null)
            return new String[0][];
        List<String[]> rows = new ArrayList<String[]>();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i <= value.length(); i++)
        {
            char c = i < value.length() ? value.charAt(i) : ',';
            if (quoted && c == '\\' && i + 1 < value.length())
                i++;
            else if (c == '"')
                quoted = !quoted;
            else if (c == ',' && (!quoted || i == value.length()))
            {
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
}
