package com.bradetec.sdf;

/**
 * Keeps the history of a diagnosed entity.
 */
public interface IDiagnosticsHistoryTracker
{
}
