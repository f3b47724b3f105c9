package com.bradetec.blackbird.evs.nio.nwlink.http;

/**
 * Debug switches of the HTTP network link, read from system properties of the same names.
 */
public class EvsHTTPNetworkLink
{
    public static final boolean DEBUG_NEW_HTTP = Boolean.getBoolean("DEBUG_NEW_HTTP");
    public static final boolean DEBUG_UNEXPECTED = Boolean.getBoolean("DEBUG_UNEXPECTED");
}
