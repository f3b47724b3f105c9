/*
 * Gives implementing classes the platform line separator as NEWLINE.
 */
package com.bradetec.sdf;

public interface IDiagnosticsConstants
{
    String NEWLINE = System.getProperty("line.separator");
}
