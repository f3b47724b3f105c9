package com.bradetec.sdf;

import java.util.HashMap;

/**
 * A subsystem that a diagnostics manager can describe, trace and dump, and whose operations it
 * can execute.
 */
public interface IDiagnosticsProvider
{
    String getSubsystemName();

    String getSubsystemID();

    String describe();

    String[] getOperations();

    String[] getDOInstances();

    HashMap describeParameters(String operationName);

    void updateTraceLevel(String doiID, HashMap parameters, StringBuffer buffer);

    void showTraceLevel(String doiID, HashMap parameters, StringBuffer buffer);

    void appendStateDump(String doiID, HashMap parameters, StringBuffer buffer);

    void executeOperation(String doiID, String operation, HashMap parameters, StringBuffer buffer);
}
