package com.bradetec.sdf;

import java.util.HashMap;

/**
 * Helpers for writing diagnostics output.
 */
public class WriterUtil
{
    public static String rebuildInstruction(IDiagnosticsProvider provider, String operation, HashMap parameters)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public static void writeHeader(IStateWriter writer, String instruction, String title) throws java.io.IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public static void writeFooter(IStateWriter writer, String title) throws java.io.IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public static String getExceptionAsString(Throwable t)
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
