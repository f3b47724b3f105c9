/*
 * Checks merged header values and token search, the rows tokenizeHeader produces, and
 * HTTPConstants values read from system properties.
 */
package com.bradetec.blackbird.http.impl;

import static org.junit.Assert.*;

import org.junit.Test;

import progress.message.util.TestUtil;

public class HTTPHeaderTest {
    @Test
    public void mergedValuesAreSearchedByToken() {
        HTTPHeader h = new HTTPHeader("Connection", "Keep-Alive").addHeaderValue(new HTTPHeader("Connection", "Upgrade"));
        assertEquals("Connection: Keep-Alive, Upgrade", h.toString());
        // Token search ignores case and covers each merged value.
        assertTrue(h.containsToken("upgrade"));
        assertTrue(h.containsToken("keep-alive"));
        assertFalse(h.containsToken("close"));
    }

    @Test
    public void tokensWithValuesQuotesAndEmptyElements() {
        // Each comma-separated element becomes a name/value pair. The quoted value keeps its comma
        // and loses its quotes, and spaces around '=' are trimmed. The scheme stays joined to the
        // first name.
        String[][] rows = HTTPParseUtil.tokenizeHeader(" Digest realm=\"a, b\" , qop = auth,,stale");
        assertEquals(4, rows.length);
        assertArrayEquals(new String[] { "Digest realm", "a, b" }, rows[0]);
        assertArrayEquals(new String[] { "qop", "auth" }, rows[1]);
        assertArrayEquals(new String[] { null, null }, rows[2]);
        assertArrayEquals(new String[] { "stale", null }, rows[3]);
        // The empty element stops the search before the token after it.
        HTTPHeader h = new HTTPHeader("Transfer-Encoding", "gzip, , chunked");
        assertTrue(h.containsToken("GZIP"));
        assertFalse(h.containsToken("chunked"));
    }

    /**
     * A Runnable class, so that TestUtil.runFresh can run the checks.
     */
    public static class ConstantsChecks implements Runnable {
        public void run() {
            assertEquals(4096, HTTPConstants.MAX_HTTP_HEADER_BUFFER_SIZE);
            assertEquals(3, HTTPConstants.HTTP_MAX_PIPELINE_REQUESTS);
            assertEquals(2048, HTTPConstants.HTTP_CHUNKING_THRESHOLD);
            assertEquals("ws1", HTTPConstants.HTTP_NTLM_AUTH_WORKSTATION);
            assertEquals("CORP", HTTPConstants.HTTP_NTLM_AUTH_DOMAIN);
            assertTrue(HTTPConstants.DEBUG);
            assertFalse(HTTPConstants.DEBUG_UNEXPECTED);
        }
    }

    @Test
    public void constantsComeFromSystemPropertiesWhenTheClassLoads() throws Exception {
        // The padded " 4096 " shows the value is trimmed before parsing.
        String[][] props = { { "sonic.http.maxHeaderBufferSize", " 4096 " }, { "sonic.httpclient.maxPipelineRequests", "3" },
                             { "sonic.httpclient.chunkingThreshold", "2048" }, { "sonic.http.auth.ntlmWorkStation", "ws1" },
                             { "http.auth.ntlm.domain", "CORP" }, { "DEBUG_NEW_HTTP", "true" } };
        for (String[] p : props)
            System.setProperty(p[0], p[1]);
        try {
            TestUtil.runFresh(ConstantsChecks.class);
        } finally {
            // Cleared in finally so the properties do not reach other tests.
            for (String[] p : props)
                System.clearProperty(p[0]);
        }
    }
}
