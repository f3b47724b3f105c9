/*
 * Unchecked exception that carries only a message for diagnostics errors.
 */
package com.bradetec.sdf;

public class DiagnosticsException extends RuntimeException {
    public DiagnosticsException(String msg){
        super(msg);
    }
}
