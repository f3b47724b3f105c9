/*
 * Gives a subsystem a base diagnosed entity that keeps a string trace level and a state
 * description, and answers a default set of diagnostics operations. A subclass instance calls
 * register() to get its IDiagnosticsContext, either from the shared manager or as a standalone
 * context. updateTraceLevel and appendStateDump then take a tracer and a state writer from that
 * context, so register() must run first. Static blocks build the parameter descriptions and the
 * operation table that getOperations and describeParameters read, and every instance shares them.
 */
package com.bradetec.sdf;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Abstract class used to implement a diagnosed entity. 
 */
public abstract class AbstractDiagnosticsProvider implements IDiagnosticsProvider, IDiagnosticsConstants {
    /**
     *is used to identify trace level only, as oposed to the dump level 
     */
    public static final String NON_TRACE_LEVEL= "no_trace";
    public static final String BASIC_TRACE_LEVEL= "basic_trace";
    public static final String VERBOSE_TRACE_LEVEL= "verbose_trace";
    public static final String OP_PARAM_OVERWRITE="overwrite";
    public static final String OP_PARAM_OUTPUT_LOCATION="output";
    public static final String OP_PARAM_FILE_ACCESS="output_access";
  
    public static String OP_PARAM_OVERWRITE_DESCRIPTION;
    public static String OP_PARAM_OUTPUT_LOCATION_DESCRIPTION;
    public static String OP_PARAM_FILE_ACCESS_DESCRIPTION;
    private static String[] OPERATIONS;
    
    private static String TRACE_LEVEL_PARAM_DESCRIPTION;

    static {
        // Static initializers run in textual order, so this block must stay above the one that
        // puts TRACE_LEVEL_PARAM_DESCRIPTION into the updateTraceLevel descriptor; moved below it,
        // that entry would be null.
        StringBuilder tmp;
        tmp= new StringBuilder();
        tmp.append("Values: ").append(NON_TRACE_LEVEL).append(" | ").append(BASIC_TRACE_LEVEL).
                append(" | ").append(VERBOSE_TRACE_LEVEL);
        TRACE_LEVEL_PARAM_DESCRIPTION= tmp.toString();
        
        tmp= new StringBuilder();
        tmp.append("Optional, Values: ").append("true").append(" | ").append("false").
           append("\n\tEstablishes if the dump file should be overwritten or not.").
           append("\n\texample: ").append(OP_PARAM_OVERWRITE).append("=").append("true");
        OP_PARAM_OVERWRITE_DESCRIPTION= tmp.toString();
        
        tmp= new StringBuilder();
        tmp.append("Optional, home folder for the output files, it should have write access").
            append("\n\tchild folders will be created if necessary, default to").
            append("\n\tcontainer's home folder").append("\n\texample: ").append(OP_PARAM_OUTPUT_LOCATION).append("=").
            append("/home/user/dumps ");
        OP_PARAM_OUTPUT_LOCATION_DESCRIPTION= tmp.toString();

        tmp= new StringBuilder();
        tmp.append("Optional, specify the dump file access permissions in the form").
            append("\n\tof 9 characters within 3 groups of 3 chars each for user-group-all").
            append("\n\taccess being 'r' read, 'w' write and 'x' execute, if no particular").
            append("\n\tpermission need to be set then use the character '-'").
            append("\n\texample: ").append(OP_PARAM_FILE_ACCESS).append("=").append("rw-r--r-- to set read to everyone and write").
            append("\n\tonly to the owner.\n\t");
        OP_PARAM_FILE_ACCESS_DESCRIPTION= tmp.toString();
    }


    /**
     * Each map names an operation's parameters and holds their descriptions; only the
     * updateTraceLevel map gets an entry, and the other three stay empty.
     */
    private static HashMap UPDATE_TRACE_LEVEL_PARAM_DESCIPTOR= new HashMap();
    private static HashMap DUMP_STATE_PARAM_DESCIPTOR= new HashMap();
    private static HashMap DESCRIBE_PARAM_DESCIPTOR= new HashMap();
    private static HashMap LIST_DIAGNOSTICS_INSTANCES_PARAM_DESCIPTOR= new HashMap();
    
    private static HashMap PARAM_DESCRIPTOR= new HashMap();
    static {
        UPDATE_TRACE_LEVEL_PARAM_DESCIPTOR.put("stringTraceLevel", TRACE_LEVEL_PARAM_DESCRIPTION);
	
	PARAM_DESCRIPTOR.put("dumpState", DUMP_STATE_PARAM_DESCIPTOR);
	PARAM_DESCRIPTOR.put("describe", DESCRIBE_PARAM_DESCIPTOR);
	PARAM_DESCRIPTOR.put("updateTraceLevel", UPDATE_TRACE_LEVEL_PARAM_DESCIPTOR);
        PARAM_DESCRIPTOR.put("listDiagnosticsInstances", LIST_DIAGNOSTICS_INSTANCES_PARAM_DESCIPTOR);
        
        // OPERATIONS follows the HashMap's key iteration order, not the order of the put calls.
        OPERATIONS = toOpnameArray(PARAM_DESCRIPTOR);
    }

    protected String m_traceLevel;
    protected String m_stateDescription;
    protected String m_subsystemName;
    protected String m_subsystemID;
    
    protected IDiagnosticsContext m_diagnosticsContext;
    protected ITracer m_tracer;

    public AbstractDiagnosticsProvider(String name)
    {
        m_subsystemName= name;
        // A new provider starts at no_trace with no context and no tracer; register() supplies the
        // context and updateTraceLevel fetches the tracer lazily.
        m_traceLevel= NON_TRACE_LEVEL;
        m_diagnosticsContext= null;
        m_tracer= null;
        m_stateDescription= "initialState";
        m_subsystemID= null;
    }

    public IDiagnosticsContext register()
    {
        IDiagnosticsManager manager= DiagnosticsManagerAccess.getManager();
        // With no shared manager yet, the provider gets a context of its own; otherwise the
        // manager registers it. Either way the context is kept for later tracer and state-writer
        // calls.
        if (manager == null) {
            // create a standalone context
            m_diagnosticsContext= DiagnosticsManagerAccess.createContext(this);
            return m_diagnosticsContext;
        } else {
            m_diagnosticsContext= manager.register(this); 
            return m_diagnosticsContext;
        }
    }

    public void updateTraceLevel(String doiID, HashMap parameters, StringBuffer buffer)
    {
        // Only stringTraceLevel is read. Any non-null string is stored as given, and only a
        // case-insensitive match of no_trace turns tracing off.
        String traceLevel= (String) parameters.get("stringTraceLevel");
        if (traceLevel == null){
            // do not update trace level
            return;            
        }
        m_traceLevel= traceLevel;

        if (m_traceLevel.equalsIgnoreCase(NON_TRACE_LEVEL)){
            // Switching to no_trace closes an existing tracer but keeps the reference, and writes
            // nothing to the buffer.
            if (m_tracer != null){
                m_tracer.close();        
            }
            return;            
        }
        
        try {
            // The tracer comes from the context on first use, so register() must have run. Any
            // failure here, including a missing context, is printed and appended to the buffer
            // rather than thrown, and the new level string stays set.
            if (m_tracer == null) {
                m_tracer= m_diagnosticsContext.getTracer();    
            }
            buffer.append("Tracer file for '").append(m_subsystemName).append("' is '").append(m_tracer.getFilePath()).append("'");
            m_tracer.trace("Start tracing with tracing level '" + m_traceLevel + "'", true);

        } catch (Exception e) {
            e.printStackTrace();
            buffer.append(e.toString());
        }
    }

    /**
     * Diagnostics operation indicates the current trace level of the subsystem.
     */
    public void showTraceLevel(String doiID, HashMap parameters, StringBuffer buffer)
    {
        buffer.append("Trace level is: " + m_traceLevel);
    }

    public void appendStateDump(String doiID, HashMap parameters, StringBuffer buffer)
    {
        IStateWriter writer= null;
        try {
            // The writer is chosen from the caller's parameters, and the header records the
            // rebuilt dumpState instruction so the file shows how it was produced.
            writer= m_diagnosticsContext.getStateWriter(parameters);

            String instruction= WriterUtil.rebuildInstruction(this, "dumpState", parameters);
            WriterUtil.writeHeader(writer, instruction, null);
            writer.write(m_stateDescription);
            WriterUtil.writeFooter(writer, null);
        } catch (Exception e) {
            // On failure the error text goes to the buffer, and the finally block still closes any
            // writer that was opened.
            buffer.append(m_subsystemName).append(" failed to write state dump:");
            buffer.append(NEWLINE).append(WriterUtil.getExceptionAsString(e));
            return;
        } finally {
            if (writer != null) {
                writer.close();
            }
        }

        buffer.append("State written to file ").append(writer.getFilePath());
        writer.close();
    }

    public void test(HashMap parameters, StringBuffer buffer)
    {
        buffer.append(getClass().getName()).append(" does not implement test()");
    }

    public String getSubsystemName()
    {
        return m_subsystemName;
    }

    public String getSubsystemID()
    {
        return m_subsystemID;
    }

    public String describe()
    {
        return "Replace this with a text decription of the subsystem";
    }

    public String[] getTags()
    {
        // Null, not an empty array, signals no tags, so callers must check for it.
        return null;
    }

    public String[] getOperations()
    {
        return OPERATIONS;
    }

    
    public String[] getDOInstances(){
        //no instances
        return null;
    }

    public HashMap describeParameters(String operationName)
    {
        // Returns null for any name not among the four keys above, such as showTraceLevel.
        return (HashMap) PARAM_DESCRIPTOR.get(operationName);
    }

    public void executeOperation(String doiID, String operation, HashMap parameters, StringBuffer buffer)
    {
        buffer.append(getClass().getName()).append(" does not implement '").append(operation).append("'");
    }


    /**
     * Copies the descriptor's keys into an array in iteration order. An empty map gives an empty
     * array, and a key that is not a String makes toArray throw ArrayStoreException.
     */
    public static String[] toOpnameArray(HashMap paramDescriptor){
        ArrayList list= new ArrayList();
        Iterator iter= paramDescriptor.keySet().iterator();
        while(iter.hasNext())
        {
          list.add(iter.next()); 
        }
        String[] result= new String[list.size()]; 
        list.toArray(result);
        return result;
    }


    /**
     * Reads a resource line by line and writes it into the StringBuffer
     */
    protected void printFromFileToBuffer(String fileName, StringBuffer buffer)
    {
        // The resource is looked up relative to the runtime subclass's package. If it is absent,
        // getResourceAsStream returns null and building the reader throws NullPointerException
        // before the try.
        BufferedReader reader= new BufferedReader(
                new InputStreamReader( (getClass()).getResourceAsStream(fileName)) );
        try {
            String line;
            while( (line = reader.readLine()) != null ){
                buffer.append(line).append(NEWLINE);
            }
        } catch( IOException ioe ){
            // Read errors are rethrown unchecked, while a failure while closing is ignored.
            throw new RuntimeException(ioe);
        } finally {
            try {
                reader.close();
            } catch( IOException ioe ){
            }
        }
    }
}
