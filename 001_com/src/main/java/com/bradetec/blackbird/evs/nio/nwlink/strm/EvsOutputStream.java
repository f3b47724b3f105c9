package com.bradetec.blackbird.evs.nio.nwlink.strm;

import java.io.FilterOutputStream;
import java.io.OutputStream;

/**
 * The plain output stream of a network link's socket.
 */
public class EvsOutputStream extends FilterOutputStream
{
    public EvsOutputStream(OutputStream out)
    {
        super(out);
    }
}
