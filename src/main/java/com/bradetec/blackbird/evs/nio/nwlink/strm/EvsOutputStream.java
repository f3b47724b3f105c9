package com.bradetec.blackbird.evs.nio.nwlink.strm;

import java.io.FilterOutputStream;
import java.io.IOException;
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

    /**
     * Hands the bytes on in one write, not one byte at a time as FilterOutputStream does.
     */
    public void write(byte[] b, int off, int len) throws IOException
    {
        out.write(b, off, len);
    }
}
