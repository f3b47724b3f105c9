/*
 * Checks how parseHeaders turns header lines into merged HTTPHeader values.
 */
package com.bradetec.blackbird.http.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

/**
 * Header lines into HTTPHeaders: repeats merged, a line without a name.
 */
public class HTTPHeaderLinesTest {
    @Test
    public void repeatsAreMerged() throws IOException {
        Map<String, HTTPHeader> h = HTTPParseUtil.parseHeaders(Arrays.asList(
            "Host: a:1", "Via: x", "via: y", "Content-Length:0"));
        // A repeated name merges into the first header, in any case, and keeps its first spelling
        // and place. "Content-Length:0" is written back with a space.
        assertEquals("[Host: a:1, Via: x, y, Content-Length: 0]", h.values().toString());
        assertEquals("Via", h.get("via").getHeaderName());
        try {
            // A line with an empty name is refused, and the message quotes the line.
            HTTPParseUtil.parseHeaders(Arrays.asList(": no name"));
            fail();
        } catch (IOException e) {
            assertEquals("Invalid HTTP header line: : no name", e.getMessage());
        }
    }
}
