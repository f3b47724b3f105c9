package com.bradetec.sdf.impl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.bradetec.sdf.AbstractDiagnosticsProvider;
import com.bradetec.sdf.DiagnosticsException;
import com.bradetec.sdf.IDiagnosticsContext;
import com.bradetec.sdf.IDiagnosticsHistoryTracker;
import com.bradetec.sdf.IDiagnosticsProvider;
import com.bradetec.sdf.IStateWriter;
import com.bradetec.sdf.ITracer;

/**
 * The context of one provider: its tracers and state writers are RolloverLogger files named
 * after the subsystem, in the working directory unless an "output" folder is given.
 */
class DiagnosticsContext implements IDiagnosticsContext
{
    private static final String TRACE_EXTENSION= ".trace";
    private static final String STATE_EXTENSION= ".dump";
    private static final String HISTORY_EXTENSION= ".log";

    private IDiagnosticsProvider m_provider;

    DiagnosticsContext(IDiagnosticsProvider provider)
    {
        m_provider= provider;
    }

    public ITracer getTracer(String instanceID, long maxSizeInKiloByte) throws IOException
    {
        return new RolloverLogger(fileName(null, instanceID, TRACE_EXTENSION), toBytes(maxSizeInKiloByte));
    }

    public ITracer getTracer(String instanceID) throws IOException
    {
        return getTracer(instanceID, -1);
    }

    public ITracer getTracer(long maxSizeInKiloByte) throws IOException
    {
        return getTracer(null, maxSizeInKiloByte);
    }

    public ITracer getTracer() throws IOException
    {
        return getTracer(null, -1);
    }

    public IStateWriter getStateWriter(String instanceID) throws IOException
    {
        return openStateWriter(instanceID, new HashMap<String, String>());
    }

    public IStateWriter getStateWriter() throws IOException
    {
        return openStateWriter(null, new HashMap<String, String>());
    }

    /**
     * "output" names the folder (made when missing), "overwrite=true" starts the file afresh
     * instead of appending to it, and "output_access" sets the file's POSIX permissions.
     */
    public IStateWriter getStateWriter(Map<String, String> parameters) throws IOException
    {
        return openStateWriter(null, parameters);
    }

    /**
     * The subsystem name, then its ID when it has one, then the time when asked.
     */
    public String generateFileNameBase(boolean appendTimeStamp)
    {
        StringBuilder name= new StringBuilder(m_provider.getSubsystemName());
        if (m_provider.getSubsystemID() != null) {
            name.append('_').append(m_provider.getSubsystemID());
        }
        if (appendTimeStamp) {
            name.append('_').append(new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()));
        }
        return name.toString();
    }

    /**
     * A log file on the given name base; param[0], when given, is its size limit in kilobytes.
     */
    public IDiagnosticsHistoryTracker createHistoryTrackerObject(String fileNameBase, Object[] param)
    {
        long maxSize= (param != null && param.length > 0) ? ((Number) param[0]).longValue() : -1;
        try {
            return new RolloverLogger(fileNameBase + HISTORY_EXTENSION, toBytes(maxSize));
        } catch (IOException e) {
            throw new DiagnosticsException("Cannot open history file '" + fileNameBase + HISTORY_EXTENSION + "': " + e);
        }
    }

    private IStateWriter openStateWriter(String instanceID, Map<String, String> parameters) throws IOException
    {
        String path= fileName(parameters.get(AbstractDiagnosticsProvider.OP_PARAM_OUTPUT_LOCATION), instanceID, STATE_EXTENSION);
        File file= new File(path);
        if ("true".equalsIgnoreCase(parameters.get(AbstractDiagnosticsProvider.OP_PARAM_OVERWRITE)) && file.exists()
                && !file.delete()) {
            throw new IOException("Cannot overwrite '" + path + "'");
        }
        RolloverLogger writer= new RolloverLogger(path, -1);

        String access= parameters.get(AbstractDiagnosticsProvider.OP_PARAM_FILE_ACCESS);
        if (access != null) {
            try {
                Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString(access));
            } catch (RuntimeException e) {
                writer.close();
                throw new IOException("Cannot set access '" + access + "' on '" + path + "': " + e, e);
            }
        }
        return writer;
    }

    /**
     * The path of a file in the given folder, or in the working directory when it is null; the
     * folder and its parents are made when missing.
     */
    private String fileName(String folder, String instanceID, String extension) throws IOException
    {
        String name= generateFileNameBase(false);
        if (instanceID != null) {
            name= name + '_' + instanceID;
        }
        if (folder == null) {
            return new File(name + extension).getAbsolutePath();
        }
        File dir= new File(folder);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create folder '" + folder + "'");
        }
        return new File(dir, name + extension).getAbsolutePath();
    }

    private static long toBytes(long kiloBytes)
    {
        return kiloBytes < 0 ? -1 : kiloBytes * 1024;
    }
}
