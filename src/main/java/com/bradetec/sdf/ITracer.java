package com.bradetec.sdf;

import java.io.IOException;

/**
 * Writes trace lines to a file.
 */
public interface ITracer
{
    void trace(String message, boolean printTimestamp) throws IOException;

    String getFilePath();

    void close();
}
