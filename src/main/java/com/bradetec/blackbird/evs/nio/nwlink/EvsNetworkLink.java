/*
 * Reports the local host name; any failure of the lookup becomes an EEvsIOException that keeps the
 * cause.
 */
package com.bradetec.blackbird.evs.nio.nwlink;

import java.net.InetAddress;

import com.bradetec.blackbird.evs.EEvsIOException;

/**
 * The network link's view of this machine.
 */
public class EvsNetworkLink
{
    /**
     * A shared instance; the class holds no state.
     */
    public static final EvsNetworkLink LINK_INTERCEPTOR = new EvsNetworkLink();

    public String getLocalHostName() throws EEvsIOException
    {
        try
        {
            return InetAddress.getLocalHost().getHostName();
        }
        catch (Exception e)
        {
            throw new EEvsIOException("Cannot determine the local host name", e);
        }
    }
}
