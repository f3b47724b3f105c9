package com.bradetec.sdf;

import java.io.IOException;
import java.util.Map;

/**
 * Context of a diagnosed entity; provides tracers and state writers for it.
 */
public interface IDiagnosticsContext
{
    /**
     * The overloads differ only in an optional instance ID and an optional size limit in
     * kilobytes.
     */
    ITracer getTracer(String instanceID, long maxSizeInKiloByte) throws IOException;

    ITracer getTracer(String instanceID) throws IOException;

    ITracer getTracer(long maxSizeInKiloByte) throws IOException;

    ITracer getTracer() throws IOException;

    /**
     * AbstractDiagnosticsProvider closes each writer it obtains from here.
     */
    IStateWriter getStateWriter(String instanceID) throws IOException;

    IStateWriter getStateWriter() throws IOException;

    /**
     * Returns a writer to a state file, with name constructed from "parameters" and open according to the "instusctions"
     * in the parameters
     * 
     * @param parameters name=value parameters to be used to create open and name proprties of the file to be used for
     *        tracing object and state.
     * @throws IOException
     */
    IStateWriter getStateWriter(Map<String, String> parameters) throws IOException;

    /**
     * Generates a file name base
     * 
     * @param appendTimeStamp
     *            whether a time stamp is appended to the name base
     */
    String generateFileNameBase(boolean appendTimeStamp);

    /**
     * Creates a history tracker object for the diagnosed entity
     * 
     * @param fileNameBase
     * @param param
     */
    IDiagnosticsHistoryTracker createHistoryTrackerObject(String fileNameBase, Object[] param);

}
