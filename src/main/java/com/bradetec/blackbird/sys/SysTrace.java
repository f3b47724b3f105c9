package com.bradetec.blackbird.sys;

import java.io.PrintStream;
import java.util.Properties;

/**
 * Simple tracing to System.out, filtered by a trace level.
 * <P>
 * The class uses the trace levels of SysConfig:
 * <UL>
 * 		<LI> 0 - no tracing is printed </LI>
 * 		<LI> 1 - error tracing </LI>
 * 		<LI> 2 - warning tracing </LI>
 * 		<LI> 3 - information tracing </LI>
 * 		<LI> 9 - debug tracing </LI>
 * </UL>
 * A message is printed when its level is less than or equal to the current
 * trace level. The initial level can be taken from properties
 * (see updateLevelFromProperty() ).
 *
 * <P>
 * Sample usage of the class 
 * 
 * <CODE>
 *     class A {
 * 	   SysTrace st = SysTrace.create(SysConfig.TRACE_LEVEL_DEBUG);
 *           void method{
 *               st.debug("entered method method()")
 *           }
 * 
 *     }
 * </CODE>
 * 
 * @see SysConfig
 */
public final class SysTrace
{

	/**
	 * volatile so that level and prefix changes made by one thread are seen by threads calling
	 * out().
	 */
	private volatile int level;
	private volatile String prefix;
	private PrintStream logger;
	
	/**
	 * Constructor
	 * 
	 * @param traceLevel - initial trace level which is one of SysConfig.TRACE_LEVEL_*
	 */
	private SysTrace( int traceLevel ){

		level = traceLevel;
		logger = System.out;
		prefix = "...";
	}


	/** Encapsulates construstor call to make creation of more complex objects
	 *  easier */
	public static SysTrace create( int traceLevel ){
		return new SysTrace( traceLevel );
	}

	/** Encapsulates construstor call to make creation of more complex objects
	 *  easier */
	public static SysTrace create( Properties props, String levelPropName ){
		return new SysTrace( getLevelFromProperty(props, levelPropName) );
	}

	/**
	 * Only 1, 2, 3 and 9 are mapped; any other number, including 0, gives TRACE_LEVEL_DEFAULT. A
	 * value that is not an integer makes the Integer constructor throw NumberFormatException.
	 */
	public static int getLevelFromProperty( Properties props, String levelPropName ){
		String traceLevelStr = SysConfig.getConfigValue(props, levelPropName);
		int level = SysTrace.TRACE_LEVEL_DEFAULT;
		if( traceLevelStr != null )
			switch( (new Integer( traceLevelStr )).intValue() ){
				case TRACE_LEVEL_ERROR:
					level = SysTrace.TRACE_LEVEL_ERROR; break;
				case TRACE_LEVEL_WARN:
					level = SysTrace.TRACE_LEVEL_WARN; break;
				case TRACE_LEVEL_INFO:
					level = SysTrace.TRACE_LEVEL_INFO; break;
				case TRACE_LEVEL_DEBUG:
					level = SysTrace.TRACE_LEVEL_DEBUG; break;
				default:
					level = SysTrace.TRACE_LEVEL_DEFAULT;
			}	
		return level;
	}


	/** Changes level per explicit value */
	public final void updateLevel( int traceLevel ){
		// Accepts 0 to 9 inclusive, so ALWAYS (-1) cannot be set as a level, while the unnamed
		// values 4 to 8 are accepted.
		if( traceLevel >= TRACE_LEVEL_NONE && traceLevel <= TRACE_LEVEL_DEBUG )
			level = traceLevel;
		else throw new IllegalArgumentException("Invalid trace level" );
	}

	/** Changes level per properties setup, if the property is set. Unknown
	 * level numbers silently fall back to the default level.*/
	public final void updateLevelFromProperty( Properties props, String levelPropName ){
		String traceLevelStr = SysConfig.getConfigValue(props, levelPropName);
		if( traceLevelStr != null )
			updateLevel( getLevelFromProperty(props, levelPropName) );
	}

	public final void updatePrefix( String _prefix ){
		prefix = _prefix;
	}

	private static final int TRACE_LEVEL_ALWAYS = SysConfig.TRACE_LEVEL_ALWAYS;
	private static final int TRACE_LEVEL_NONE = SysConfig.TRACE_LEVEL_NONE;
	private static final int TRACE_LEVEL_ERROR = SysConfig.TRACE_LEVEL_ERROR;
	private static final int TRACE_LEVEL_WARN = SysConfig.TRACE_LEVEL_WARN;
	private static final int TRACE_LEVEL_INFO = SysConfig.TRACE_LEVEL_INFO;
	private static final int TRACE_LEVEL_DEBUG = SysConfig.TRACE_LEVEL_DEBUG;
	private static final int TRACE_LEVEL_DEFAULT = SysConfig.TRACE_LEVEL_DEFAULT;

	public final void out(String msg, int msgLevel ){
		// Example: at level WARN (2), error and warn messages print and info (3) does not. ALWAYS
		// (-1) prints at every level, even NONE.
		if( msgLevel <= level ){

			String levelName = "unkwn";
			if( msgLevel == TRACE_LEVEL_ALWAYS )
				levelName = "always";
			else if( msgLevel == TRACE_LEVEL_ERROR )
				levelName = "error";
			else if( msgLevel == TRACE_LEVEL_WARN )
				levelName = "warn";
			else if( msgLevel == TRACE_LEVEL_INFO )
				levelName = "info";
			else if( msgLevel == SysTrace.TRACE_LEVEL_DEBUG )
				levelName = "debug";

			// out() adds no line break; outln() appends it.
			logger.print( System.currentTimeMillis() + ":"
							+ Thread.currentThread().getName()
							+ "["+prefix+"]" + " (" + levelName +") " + msg );
		}
	}

	public final void out(String msg){
		out( msg, TRACE_LEVEL_INFO );
	}
	
	
	public final void outln(String msg, int msgLevel ){
		out( msg +"\n", msgLevel );
	}
	
	public void outln(String msg){
		outln( msg, TRACE_LEVEL_INFO );
	}
	
	
	public final void debug(String msg){
		out( msg, SysTrace.TRACE_LEVEL_DEBUG );
	}
	
	public final void debugln(String msg){
		outln( msg, SysTrace.TRACE_LEVEL_DEBUG );
	}

}
