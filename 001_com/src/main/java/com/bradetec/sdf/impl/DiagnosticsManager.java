package com.bradetec.sdf.impl;

import com.bradetec.sdf.IDiagnosticsContext;
import com.bradetec.sdf.IDiagnosticsManager;
import com.bradetec.sdf.IDiagnosticsProvider;

/**
 * Keeps providers by subsystem name and executes instructions on them.
 */
public class DiagnosticsManager implements IDiagnosticsManager
{
    public static IDiagnosticsContext createContext(IDiagnosticsProvider provider)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public IDiagnosticsContext register(IDiagnosticsProvider provider)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public String execute(String instruction)
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
