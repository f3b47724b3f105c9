/*
 * An IOException that is built from a message and a cause.
 */
package com.bradetec.blackbird.evs;

import java.io.IOException;

public class EEvsIOException extends IOException
{
    public EEvsIOException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
