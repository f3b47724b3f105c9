package com.bradetec.sdf;

/**
 * Keeps the registered providers and executes instructions of the form
 * "subsystem operation name=value ..." on them.
 */
public interface IDiagnosticsManager
{
    IDiagnosticsContext register(IDiagnosticsProvider provider);

    String execute(String instruction);
}
