package com.bradetec.blackbird.sys;

import java.util.Hashtable;
import java.util.Properties;

/**
 * This class has generic control flags that may be used throuout the entire
 * system: the checked flag, the threaded flag, the trace level and the test
 * mode, each kept per package name.
 * <p>
 * By default the traceLevel for the package is TRACE_LEVEL_DEFAULT (WARN), the
 * checked flag is "false", the threaded flag is "false" and the test mode is
 * TESTMODE_NONE; if the system has to deviate from the default settings then
 * the "set" methods should be called to override the initial settings.
 * <p>
 * Example:
 * <code>
 *
 * package com.bradetec.blackbird.compui;
 * 
 * public class gui implements Runnable {
 * 	
 * 	private static String package_name = "com.bradetec.blackbird.compui";
 * 	private static SysConfig.PackageConfig config;
 *     
 *  static {
 *  	SysConfig.setChecked(package_name, true);
 *   	SysConfig.setThreaded(package_name, true);
 * 		config = SysConfig.PackageConfig.create(package_name);
 * 	}
 *
 *	... other code of the package
 * 
 *  if( config.threaded ){ 
 *		  Thread thread = new Thread( this );
 *  	  thread.start();
 *  }
 *  
 *
 * 	public void run() {
 *		if( config.checked ){
 *			//validation (private) methods can be called here
 *		}
 * 		
 *	}
 *
 *}
 * </code> 
 *
 */
public class SysConfig
{


	/**
	 * An instance of this class contains initial configuration for a package such
	 * as:
	 *  <UL>
	 *    <LI><B> threaded </B> flag which, if set "true", tells the package that each
	 *    component should be run in it's own thread; if "false" is used then all the
	 *    components are called "directly".
	 *    <LI><B> checked </B> flag which, if set "true", tells the package that
	 *    validation checks should be enabled.
	 *  </UL>
	 */
	public static class PackageConfig{
		//initial values of parameters
		public boolean threaded;
		public boolean checked;
		public int traceLevel;
		public int testMode;
		
		/**
		 * Values are copied once here, so set calls made after create() do not reach this
		 * instance. The class example therefore sets flags before calling create().
		 */
		private PackageConfig( String packageName ){
			checked = getChecked( packageName );
			threaded = getThreaded( packageName );
			traceLevel = getTraceLevel( packageName );
			testMode = getTestMode( packageName );
		}
		
		public static PackageConfig create( String packageName ){
			return new PackageConfig( packageName );
		}
	}

	//all the data members are private to this class (all static)
	private static Hashtable checkedTable = new Hashtable();
	/**
	 * Each table maps a package name to its value. A package that was never set reads as the
	 * default of the matching get method. Hashtable synchronizes each single put and get.
	 */
	private static Hashtable threadedTable = new Hashtable();
	private static Hashtable traceLevelTable = new Hashtable();
	private static Hashtable testModeTable = new Hashtable();

	public static final int TESTMODE_NONE = 0; // Entire system in production mode (will spend minimum amount of resources)
	public static final int TESTMODE_REGULAR = 1; // Not specializing more, as need for test infrastructure comes up, use this value.
	public static final int TESTMODE_LOAD = 2; // System is exposed to a maximum amount of load we do not expect to predict (listenters, clients, messages, threads)
	public static final int TESTMODE_PERFORMANCE = 3; // system is exposed to average load, but in a highly-predictable 
															// continuous pattern that helps to measure different performance characteristics such as throughput, latency, 
															// and catch any memory leaks or other set of degradation patterns.		
	public  static final int TESTMODE_RECOVERY = 4; // system is started while in high load, then some parts of it can be killed and recovered. This most likely 
														// requires some Java API to control the flow. If performance is bad as well this mode surely includes the LOAD and PERFORMANCE testing. 
	
	
	public static final int TRACE_LEVEL_ALWAYS = -1; //to be used for exception trace only
	public static final int TRACE_LEVEL_NONE = 0;
	public static final int TRACE_LEVEL_ERROR = 1;
	public static final int TRACE_LEVEL_WARN = 2;
	public static final int TRACE_LEVEL_INFO = 3;
	public static final int TRACE_LEVEL_DEBUG = 9;
	
	/**
	 * Same value as TRACE_LEVEL_WARN. Packages that were never set, and setDebug(false), use it.
	 */
	public static final int TRACE_LEVEL_DEFAULT = TRACE_LEVEL_WARN;
	

	//intended to set parameters on package level
	public static void setChecked( String packageName, boolean value ){
		// Null is rejected here because Hashtable does not accept null keys, so the caller gets
		// IllegalArgumentException instead.
		if( packageName == null )
			throw new IllegalArgumentException("package name cannot be null");
		checkedTable.put( packageName, new Boolean(value) );
	}
	
	public static boolean getChecked( String packageName ){
		if( packageName == null )
			throw new IllegalArgumentException("package name cannot be null");
		Boolean result = (Boolean)checkedTable.get(packageName);
		return (result == null ? false : result.booleanValue());
	}


	public static void setThreaded( String packageName, boolean value ){
		if( packageName == null )
			throw new IllegalArgumentException("package name cannot be null");
		threadedTable.put( packageName, new Boolean(value) );
	}
	
	public static boolean getThreaded( String packageName ){
		if( packageName == null )
			throw new IllegalArgumentException("package name cannot be null");
		Boolean result = (Boolean)threadedTable.get(packageName);
		return (result == null ? false : result.booleanValue());
	}
	

	public static void setTraceLevel( String packageName, int value ){
		if( packageName == null )
			throw new IllegalArgumentException("package name cannot be null");
		
		traceLevelTable.put( packageName, new Integer(value) );
	}

	public static int getTraceLevel( String packageName ){
		if( packageName == null )
			throw new IllegalArgumentException("package name cannot be null");
		Integer result = (Integer)traceLevelTable.get(packageName);
		return (result == null ? TRACE_LEVEL_DEFAULT : result.intValue());
	}
	

	/**
	 * Sets the trace level to TRACE_LEVEL_DEBUG if value is true, otherwise
	 * to TRACE_LEVEL_DEFAULT.
	 */
	public static void setDebug( String packageName, boolean value ){
		// Turning debug off does not restore an earlier level; it always sets the default, so a
		// package set to INFO drops to WARN.
		setTraceLevel( packageName, 
			       value ? TRACE_LEVEL_DEBUG : TRACE_LEVEL_DEFAULT );
	}

	/**
	 * Returns true if the trace level of the package is at least TRACE_LEVEL_DEBUG.
	 */
	public static boolean getDebug( String packageName ){
		// Any level of 9 or more counts as debug.
		return getTraceLevel( packageName ) >= TRACE_LEVEL_DEBUG;
	}


	public static void setTestMode( String packageName, int testMode ){
		if( packageName == null )
			throw new IllegalArgumentException("package name cannot be null");
		
		testModeTable.put( packageName, new Integer(testMode) );
	}

	public static int getTestMode( String packageName ){
		if( packageName == null )
			throw new IllegalArgumentException("package name cannot be null");
		Integer result = (Integer)testModeTable.get(packageName);
		return (result == null ? TESTMODE_NONE : result.intValue());
	}




	//to be used to get properties
	public static String getConfigValue(Properties props, String name) {

		String res = null;

		try {
			// A missing property makes getProperty return null and trim throw, and a null props
			// throws as well; both end in a null result. Found values lose surrounding spaces.
			res = props.getProperty(name).trim();
		} catch (Exception e) {
			// property not defined
		}

		return res;
	}

	public static String getConfigValue(Properties props, String name, String defaultVal ) {

		String res = defaultVal;
		String vStr = null;

		try {
			// Only a null lookup selects the default; a property set to a blank string returns "".
			vStr = getConfigValue(props, name);
			if (vStr != null)
				res = vStr;
		} catch (Exception e) {
			// property not defined
		}

		return res;
	}


	public static double getConfigValue(Properties props, String name, double defaultVal ) {

		double res = defaultVal;
		String vStr = null;

		try {
			vStr = getConfigValue(props, name);
			// A value that is blank or not a number leaves the default in place.
			if (vStr != null)
				res = (new Double(vStr)).doubleValue();
		} catch (Exception e) {
			// property not defined or not a number
		}

		return res;
	}


	public static boolean getConfigValue(Properties props, String name, boolean defaultVal ) {

		boolean res = defaultVal;
		String vStr = null;

		try {
			vStr = getConfigValue(props, name);
			// Boolean(String) gives true only for "true" in any case. Any other set value gives
			// false, not the default.
			if (vStr != null)
				res = (new Boolean(vStr)).booleanValue();
		} catch (Exception e) {
			// property not defined
		}

		return res;
	}
	
}
