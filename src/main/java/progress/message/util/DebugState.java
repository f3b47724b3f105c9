/*
 * Holds process-wide debug settings in static fields and exposes them to a diagnostics framework.
 * Startup strings go through parse, which fills debug_tab with per-name flag values and hands any
 * bracketed filter to DebugFilterManager, and through parseCallbacks, which fills debug_callbacks
 * with callback class names; setDiagnosticLevel sets a global level. Callers then query get,
 * getCallback and getDiagnosticFlags, each of which looks up only the first space-separated token
 * of the name given. The nested DebugObjectDiagnostics provider reads and changes the same static
 * tables and flags at run time, and routes filter operations to MgramFilterSupport and
 * LogFilterSupport.
 */
package progress.message.util;

import com.bradetec.sdf.AbstractDiagnosticsProvider;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

import progress.message.broker.LogFilterSupport;
import progress.message.zclient.DebugMasks;
import progress.message.zclient.SessionConfig;
import progress.message.zclient.xonce.MgramFilterSupport;

/**
 * This class should be used to isolate all debugging state and debugging methods.
 */
public class DebugState
{
  /**
   * Kept equal to DEBUG_CLASS_ON || DEBUG_DIAG_ON at every place in this class that changes either
   * flag; nothing here sets any of the three back to false after the static initializer, so once
   * debugging is switched on it stays on.
   */
  public static boolean GLOBAL_DEBUG_ON;

  // static flag used to signify to the debug diagnostics that debugging flags
  // for certain classes have been set.
  private static boolean DEBUG_CLASS_ON;
   
   // static flag used to signify here that diagnostic debugging has been turned on
   private static boolean DEBUG_DIAG_ON;
   
  /**
   * Maps a name to its flag value, where -1 stands for "all flags" as resolved in
   * getDiagnosticFlags; parse swaps in a whole new table, and volatile makes each new reference
   * visible to other threads.
   */
  private static volatile Hashtable<String, Integer> debug_tab;
  /**
   * Maps a name to a callback class name; only parseCallbacks creates it, again as a whole new
   * table, and clearDebugCallback removes single entries.
   */
  private static volatile Hashtable<String, String> debug_callbacks;

  /** the default level of diagnostic messages we'll display */
  public static int debugDiagnosticLevel;

  static {
      // Static initializers run in textual order, so these assignments happen before
      // ALL_DIAGNOSTIC_LEVELS and the descriptor maps further down are built.
      debug_tab = null;
      debug_callbacks = null;
      GLOBAL_DEBUG_ON = false;
    DEBUG_DIAG_ON = false;
    DEBUG_CLASS_ON = false;
      debugDiagnosticLevel = 0;
  }
  
  // default flags to use if "all" is passed in command line
  private static int ALL_DIAGNOSTIC_LEVELS = DebugMasks.adjustFlags(0xFF);

  private static boolean DEBUG_THREAD_NAME = false;


  /**
   * Parses a ';' separated list of "name[:flags][filter]" entries into the debug table.
   */ 
  public static void parse(String s)
  {
    // A null string leaves the flags and the existing table untouched; any non-null string, even
    // an empty one, switches class debugging on and discards the previous table.
    if (s == null) 
      {
        return;
      }

    // set this flag appropriately here.
    DEBUG_CLASS_ON = true;

    // Recomputed here because DEBUG_CLASS_ON has just changed.
    GLOBAL_DEBUG_ON = DEBUG_CLASS_ON || DEBUG_DIAG_ON;
      
    debug_tab = new Hashtable<String, Integer>();
    SessionConfig.logln("Parsing DEBUG_NAME="+s);
    
    try {
      // Example: "Foo:3[abc];Bar" yields the entries "Foo:3[abc]" and "Bar"; StringTokenizer
      // returns no empty tokens for adjacent ';' characters.
      StringTokenizer stz = new StringTokenizer(s, ";");
      while (stz.hasMoreTokens()) 
        {
          // handle the classes:level[filter] case
          String entry = stz.nextToken();
          String filter = "";
          // Stays -1 when there is no ':' part or its number does not parse, which
          // getDiagnosticFlags reads as all flags.
          int classFlags = -1;
          
          int ix = entry.indexOf(":");
          if (ix != -1) 
            { 
              // Stash the flags level for later after removing filter
              String value = entry.substring(ix+1);
              
              int indexStart = value.indexOf("[");
              int indexEnd = value.indexOf("]");
              
              // For "Foo:3[abc]" value is "3[abc]", so filter becomes "[abc]" and value "3"; a
              // lone '[' or ']' is only reported and stays in value, which then fails to parse and
              // leaves the flags at -1.
              if (-1 != indexStart && -1 != indexEnd) 
                { 
                  filter = value.substring(indexStart);
                  value  = value.substring(0, indexStart);
                } 
              else if (-1 != indexStart || -1 != indexEnd) 
                { 
                  SessionConfig.logln("Please check the format of your filter");
                }
              
              if (!"".equals(value)) 
                { // parse flags level
                  try 
                    { 
                      classFlags = DebugMasks.adjustFlags(Integer.parseInt(value));
                    } 
                  catch(NumberFormatException nfe) 
                    { 
                      
                    }
                }
              
              // The name is cut at the first ':', so a filter written before the colon, as in
              // "Foo[abc]:3", is still found by the check below.
              entry = entry.substring(0, ix); // strip off everything except the classname
            }
          
          // handle the classes[filter] case
          int indexStart = entry.indexOf("[");
          int indexEnd = entry.indexOf("]");
          
          if (-1 != indexStart && -1 != indexEnd) 
            { 
              filter = entry.substring(indexStart);
              entry = entry.substring(0, indexStart); // strip off everything except the classname
            } 
          else if (-1 != indexStart || -1 != indexEnd) 
            { 
              SessionConfig.logln("Please check the format of your debug filter");
            }
          
          // A name repeated within one string keeps only its last flags.
          debug_tab.put(entry, classFlags);

          // if there is a filter (ie. "filter.length() > 0") then remove the old values and enter the new ones
          if (filter.length() > 0)
            {
              // Resetting first means the new filter replaces, rather than adds to, the filter
              // values held for this name.
              DebugFilterManager.getInstance().resetFilterValues(entry);
              DebugFilterManager.getInstance().parseFilterValue(entry, filter);
            }
        }
    } catch(NullPointerException npe) {}
  }
  

  /**
   * Parses "name:callbackClass" entries separated by ';' into a fresh callback table and switches
   * class debugging on. Example: "Foo:a.B;Bar;Baz:" stores only Foo mapped to "a.B", since Bar has
   * no ':' and Baz has an empty class name.
   */
  public static void parseCallbacks(String s) 
  {
    if (s == null) 
      {
        return;
      }

    // set this flag appropriately here.
    DEBUG_CLASS_ON = true;

    GLOBAL_DEBUG_ON = DEBUG_CLASS_ON || DEBUG_DIAG_ON;
      
    debug_callbacks = new Hashtable<String, String>();
    try {
      StringTokenizer stz = new StringTokenizer(s, ";");
      while (stz.hasMoreTokens()) 
        {
          // handle the classes:callbackClass case
          String entry = stz.nextToken();
          String callbackClass = null;

          int ix = entry.indexOf(":");
          if (ix != -1) 
            { 
              String value = entry.substring(ix+1);
              
              if (value.equals("")) continue;
              
              callbackClass = value;
              entry = entry.substring(0, ix); // strip off everything except the classname
              }
            
          // An entry without a callback class is skipped; the entries after it still count.
          if (callbackClass != null)
            debug_callbacks.put(entry, callbackClass);
        }
    } catch(NullPointerException npe) {}
  }
  

  /**
   * Returns whether debugging has been set up for the given name.
   */ 
  public static boolean get(String s) 
  {
    // Only the first space-separated token is looked up, so "Foo 12" is checked as "Foo"; while
    // parse has never run debug_tab is null and the NullPointerException branch gives false.
    try {
      String temp = getFirstToken(s);
      return debug_tab.containsKey(temp);
    } catch(NullPointerException ine) {
      return false;
    }
  }


  /**
   * Returns the callback class stored for the first token of s, or null when no callback table
   * exists yet or the name has no entry.
   */
  public static String getCallback(String s) 
  {
    String value = getFirstToken(s);
    if (debug_callbacks == null) return null;
    return debug_callbacks.get(value);
  }

  
  /**
   * Returns the diagnostic flags in effect for the given name.
   */
    public static int getDiagnosticFlags(String className) 
    {
        // While class debugging is on, a name missing from debug_tab gets 0 even if a global level
        // is set; the global level reaches such names only while class debugging is off.
        if (DEBUG_CLASS_ON) 
        {
            String temp = getFirstToken(className);
            if (debug_tab != null)
            {
                Object value = debug_tab.get(temp);
                if (value == null) 
                {
                    return 0;
                } 
                else 
                {
                    int flags = (Integer)value;
                    // A -1 entry resolves to the global level once one is set, else to
                    // ALL_DIAGNOSTIC_LEVELS; example: parse("Foo") then setDiagnosticLevel(4)
                    // makes Foo report DebugMasks.adjustFlags(4).
                    if (flags != -1)
                    {
                        return flags;
                    }
                    
                    // -1 means all flags
                    if (DEBUG_DIAG_ON)
                    {
                        return debugDiagnosticLevel;
                    }
                    else
                    {
                        // all flags are turned on!
                        return ALL_DIAGNOSTIC_LEVELS;
                    }
                }
            } 
            else 
            {
                return 0;
            }
	}
        if (DEBUG_DIAG_ON)
        {
            return debugDiagnosticLevel;
        }
        else
        {
            return 0;
        }
    }    
    
    /**
     * Returns str up to its first space, or all of str when it has none: "Foo bar baz" gives
     * "Foo", and a leading space gives an empty string.
     */
    public static String getFirstToken(String str)
    {
        String ret;
        int delimiter = ' ';
        int cutoff;
        if ((cutoff = str.indexOf(delimiter))<0) ret = str;
        else ret = str.substring(0,cutoff);
        return ret;
    }


    /**
     * Stores the adjusted level even for 0, but only a nonzero argument switches diagnostic
     * debugging on; a later 0 does not switch it off.
     */
    public static void setDiagnosticLevel(int value)
    {
        debugDiagnosticLevel = DebugMasks.adjustFlags(value);
        if (value != 0)
        {
            DEBUG_DIAG_ON = true;
            GLOBAL_DEBUG_ON = DEBUG_CLASS_ON || DEBUG_DIAG_ON;
        }
    }

    public static void setDebugThreadName(boolean b) 
    {
        DEBUG_THREAD_NAME = b;
    }
    public static boolean getDebugThreadName() 
    {
        return DEBUG_THREAD_NAME;
    }





    /**
     * Register Sonic diagnostics for this class
     */
    public static void registerSonicDiagnostics()
    {
        // Each call creates and registers a new provider instance.
        DebugObjectDiagnostics d = new DebugObjectDiagnostics();
        d.register();
    }

    /**
     * Subsystem name passed to the provider's base class and used in the no-tracing reply.
     */
    private static String SONICMQ_DEBUG_SUBSYS = "sonic.mq.debug";
    private static String NO_TRACING_MESSAGE = SONICMQ_DEBUG_SUBSYS + " has no tracing setup";
    /**
     * Filled by the static block below once PARAM_DESCRIPTOR holds its three entries.
     */
    static private String OPERATIONS[] = null;
    /**
     * Left empty because describe takes no parameters.
     */
    private static HashMap<String, String> DESCRIBE_PARAM_DESCIPTOR = new HashMap<String, String>();
    private static HashMap<String, String> UPDATE_TRACE_LEVEL_PARAM_DESCIPTOR = new HashMap<String, String>();
    private static HashMap<String, String> SHOW_TRACE_LEVEL_PARAM_DESCIPTOR = new HashMap<String, String>();
    private static String TRACE_LEVEL_PARAM_DESCRIPTION =
	"See progress.message.zclient.DebugMasks for details. Default is 0";

    private static String DOI_ID_PARAM_DESCRIPTION = "Use to address a specific class or MQ subsystem. If not specified then addresses " + DebugState.SONICMQ_DEBUG_SUBSYS + " globally";
	
    
    /**
     * Maps each operation name to its own map of parameter name to description, which
     * describeParameters hands out.
     */
    private static HashMap<String, HashMap<String, String>> PARAM_DESCRIPTOR = new HashMap<String, HashMap<String, String>>();

    static
    {
	
	UPDATE_TRACE_LEVEL_PARAM_DESCIPTOR.put("integerTraceLevel", TRACE_LEVEL_PARAM_DESCRIPTION);
        UPDATE_TRACE_LEVEL_PARAM_DESCIPTOR.put("doiID", DOI_ID_PARAM_DESCRIPTION);

        SHOW_TRACE_LEVEL_PARAM_DESCIPTOR.put("doiID", DOI_ID_PARAM_DESCRIPTION);

        PARAM_DESCRIPTOR.put("describe",            DESCRIBE_PARAM_DESCIPTOR);
        PARAM_DESCRIPTOR.put("updateTraceLevel",    UPDATE_TRACE_LEVEL_PARAM_DESCIPTOR);
        PARAM_DESCRIPTOR.put("showTraceLevel",      SHOW_TRACE_LEVEL_PARAM_DESCIPTOR);

        // Must run after the puts above, because the operation names are taken from the keys
        // PARAM_DESCRIPTOR holds at this point; a key added later would not appear in OPERATIONS.
        OPERATIONS = AbstractDiagnosticsProvider.toOpnameArray(PARAM_DESCRIPTOR);
    }




    ///////////////////////////////////////////////////////////////////////////

    /** diagnostics provider */
    static class DebugObjectDiagnostics extends AbstractDiagnosticsProvider
    {
        /** used internally to turn off logging and mgram callback display */
        private static final String NOMATCH_FILTER = "type:NOMATCH,ltype:NOMATCH;;;action:print";

        private static final String SET_DEBUG_CALLBACK="setDebugCallback";
        private static final String CLEAR_DEBUG_CALLBACK="clearDebugCallback";

        private static final String SET_MGRAM_CALLBACK_FILTER="setMgramCallbackFilter";
        private static final String CLEAR_MGRAM_CALLBACK_FILTER="clearMgramCallbackFilter";
        private static final String SET_LOG_CALLBACK_FILTER="setLogCallbackFilter";
        private static final String CLEAR_LOG_CALLBACK_FILTER="clearLogCallbackFilter";
        

        private static final String MQ_DEBUG_HELP="/com/bradetec/sdf/text/sonic-mq-debug-help";
        private static final String SET_DEBUG_CALLBACK_HELP="/com/bradetec/sdf/text/set-debug-callback";
        private static final String CLEAR_DEBUG_CALLBACK_HELP="/com/bradetec/sdf/text/clear-debug-callback";
        private static final String SET_MGRAM_CALLBACK_FILTER_HELP="/com/bradetec/sdf/text/set-mgram-callback-filter";
        private static final String SET_LOG_CALLBACK_FILTER_HELP="/com/bradetec/sdf/text/set-log-callback-filter";


        DebugObjectDiagnostics()
        {
            super(SONICMQ_DEBUG_SUBSYS);
        }




        /** Return the description of this class */
        @Override
        public String describe()
        {
            // The help text is read from the resource path into the buffer by the base class.
            StringBuffer tmp = new StringBuffer();
            printFromFileToBuffer(MQ_DEBUG_HELP, tmp);
            return tmp.toString();
        }




        @Override
        public String[] getOperations()
        {
            return OPERATIONS;
        }




        @Override
        public HashMap describeParameters(String operationName)
        {
            // Gives null for any operation name other than the three keys of PARAM_DESCRIPTOR.
            return PARAM_DESCRIPTOR.get(operationName);
        }




        @Override
        public String[] getDOInstances()
        {
            if (debug_tab == null) return new String[0]; // interface constraint - null not allowed

            // Hashtable methods lock on the table itself, so holding its monitor keeps puts from
            // other threads out while the keys are enumerated.
            synchronized (debug_tab)
	    {
		ArrayList<String> list = new ArrayList<String>();
		Enumeration<String> keys = debug_tab.keys();
		while(keys.hasMoreElements())
		{
		    list.add(keys.nextElement());
		}
		String [] result = new String[list.size()];
		list.toArray(result);
		return result;
	    }
        }




        @Override
        public void showTraceLevel(String doiID, HashMap parametersNotUsed, StringBuffer buffer)
        {
            // With no debugging switched on, nothing is looked up, even for a named doiID.
            if (! GLOBAL_DEBUG_ON)
            {
                buffer.append(NO_TRACING_MESSAGE);
                return;
            }

            if (doiID == null)
            {
                showAll(buffer);
            }
            else
            {
                if (debug_tab == null)
                {
                    // no debugging flags setup for this class or all
                    buffer.append("'" + doiID + "' tracing level is 0");
                    return;
                }

                Integer debugLevel = debug_tab.get(doiID);

                buffer.append("'" + doiID + "' tracing level is " + debugLevel);
            }
        }





        /** show the trace level (if any has been set) of all the
         * Dobjects instances we've set that trace ocurred on
         */
        private void showAll(StringBuffer buffer)
        {

            String[] doiIDs = getDOInstances();
            // With an empty table the reply depends only on the global flag, which showTraceLevel
            // has already required to be true before calling here.
            if (doiIDs.length == 0)
            {
                if (GLOBAL_DEBUG_ON)
                {
                    buffer.append("GLOBAL_DEBUG_ON is set, debugDiagnosticLevel is set to " + DebugState.debugDiagnosticLevel);
                }
                else
                {
                    buffer.append(NO_TRACING_MESSAGE);
                }
                return;
            }


            // already checked by the caller, so no check for GLOBAL_DEBUG_ON

            if (DebugState.debugDiagnosticLevel != 0)
            {
                buffer.append("    debugDiagnosticLevel is set to " + DebugState.debugDiagnosticLevel).append(NEWLINE);
            }

            // now print out any doiID's we've previously set a trace level for
            // order of Dobject instances is not important, so not sorting
            for (int i = 0; i < doiIDs.length; i++)
            {
                // Each line reads like  'Foo' tracing level is 3, followed by the base class
                // NEWLINE.
                buffer.append("  '" + doiIDs[i] + "' tracing level is " + debug_tab.get(doiIDs[i])).append(NEWLINE);
            }
        }




        @Override
        public void updateTraceLevel(String doiID, HashMap parameters, StringBuffer buffer)
        {
            // The level arrives as text under the key "integerTraceLevel"; a missing or unparsable
            // value leaves classFlags at -1.
            String diagLevel = (String)parameters.get("integerTraceLevel");

            int classFlags = -1;
            if (diagLevel != null)
            {
                try
                {
                    classFlags = DebugMasks.adjustFlags(Integer.parseInt(diagLevel));
                }
                catch(Exception e)
                {
                    // ignore field format issues - not the end of the world
                }
            }
            // A nonzero result switches on class debugging for a named doiID or diagnostic
            // debugging for a global update; a result of 0 is still stored but leaves every flag
            // as it was.
            if (classFlags != 0) {
              if (doiID != null) {
                DEBUG_CLASS_ON = true;
              }
              else {
                DEBUG_DIAG_ON = true;
              }
            }
            GLOBAL_DEBUG_ON = DEBUG_CLASS_ON || DEBUG_DIAG_ON;
          
            // Created here when needed so a named update works even if parse never ran.
            if (debug_tab == null) debug_tab = new Hashtable<String, Integer>();

            if (doiID != null)
            {
                debug_tab.put(doiID, classFlags);
                buffer.append("'" + doiID + "' debugging level is set to " + classFlags);
            }
            else
            {
                // A global update with no usable level sets debugDiagnosticLevel to -1.
                DebugState.debugDiagnosticLevel = classFlags;
                buffer.append("Global debugging level is set to " + classFlags);
            }
        }




        /**
         * Takes the value of the first parameter as the callback class and passes "doiID:value" to
         * parseCallbacks, which builds a new table, so afterwards only this doiID has a callback;
         * with no parameters iterator().next() throws NoSuchElementException.
         */
        public void setDebugCallback(String doiID, HashMap parameters, StringBuffer buffer)
        {
            if (parameters.containsKey("help"))
            {
                printFromFileToBuffer(SET_DEBUG_CALLBACK_HELP, buffer);
            }
            else
            {
                Map.Entry entry = (Map.Entry)parameters.entrySet().iterator().next();
                DebugState.parseCallbacks(doiID+":"+entry.getValue());
                buffer.append("'" + doiID + "' setting debug callback: " + entry.getValue());
            }
        }




        public void clearDebugCallback(String doiID, HashMap parameters, StringBuffer buffer)
        {
            if (parameters.containsKey("help"))
            {
                printFromFileToBuffer(CLEAR_DEBUG_CALLBACK_HELP, buffer);
            }
            else
            {
                // The parameter value is only echoed in the reply; removal goes by doiID alone.
                Map.Entry entry = (Map.Entry)parameters.entrySet().iterator().next();
                // With no callback table yet there is nothing to clear.
                if (DebugState.debug_callbacks != null)
                    DebugState.debug_callbacks.remove(doiID);
                buffer.append("'" + doiID + "' clearing debug callback: " + entry.getValue());
            }
        }




        public void setMgramCallbackFilter(HashMap parameters, StringBuffer buffer)
        {
            if (parameters.containsKey("help"))
            {
                printFromFileToBuffer(SET_MGRAM_CALLBACK_FILTER_HELP, buffer);
            }
            else
            {
                Map.Entry entry = (Map.Entry)parameters.entrySet().iterator().next();
                // Unlike setDebugCallback, the filter text is the first parameter's key, not its
                // value; with several parameters, which one comes first follows HashMap iteration
                // order.
                MgramFilterSupport.changeFilters(entry.getKey().toString());
                buffer.append("Setting Mgram callback filter: " + entry.getKey().toString());
            }
        }




        public void clearMgramCallbackFilter(StringBuffer buffer)
        {
            // Installing NOMATCH_FILTER replaces whatever Mgram filter was set before.
            MgramFilterSupport.changeFilters(NOMATCH_FILTER);
            buffer.append("Clearing Mgram callback filter");
        }




        public void setLogCallbackFilter(HashMap parameters, StringBuffer buffer)
        {
            if (parameters.containsKey("help"))
            {
                printFromFileToBuffer(SET_LOG_CALLBACK_FILTER_HELP, buffer);
            }
            else
            {
                Map.Entry entry = (Map.Entry)parameters.entrySet().iterator().next();
                // Same key-as-filter-text convention as setMgramCallbackFilter, applied to
                // LogFilterSupport.
                LogFilterSupport.changeFilters(entry.getKey().toString());
                buffer.append("Setting log callback filter: " + entry.getKey().toString());
            }
        }




        public void clearLogCallbackFilter(StringBuffer buffer)
        {
            LogFilterSupport.changeFilters(NOMATCH_FILTER);
            buffer.append("Clearing log callback filter");
        }




        @Override
        public void executeOperation(String doiID,
                                     String operation,
                                     HashMap parameters,
                                     StringBuffer buffer)
        {
            // Dispatches on exact, case-sensitive operation names to the six callback and filter
            // handlers; any other name only gets a "Not implemented" reply.
            if (operation.equals(SET_DEBUG_CALLBACK))
            {
                setDebugCallback(doiID, parameters, buffer);
            }
            else if (operation.equals(CLEAR_DEBUG_CALLBACK))
            {
                clearDebugCallback(doiID, parameters, buffer);
            }
            else if (operation.equals(SET_MGRAM_CALLBACK_FILTER))
            {
                setMgramCallbackFilter(parameters, buffer);
            }
            else if (operation.equals(CLEAR_MGRAM_CALLBACK_FILTER))
            {
                clearMgramCallbackFilter(buffer);
            }
            else if (operation.equals(SET_LOG_CALLBACK_FILTER))
            {
                setLogCallbackFilter(parameters, buffer);
            }
            else if (operation.equals(CLEAR_LOG_CALLBACK_FILTER))
            {
                clearLogCallbackFilter(buffer);
            }
            else
            {
                buffer.append(operation + " Not implemented");
            }
        }
    }

}
