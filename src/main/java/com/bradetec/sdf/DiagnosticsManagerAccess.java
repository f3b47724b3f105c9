/*
 * Holds one process-wide diagnostics manager. getManager returns null until createManager first
 * runs, and createManager builds the manager at most once under a lock, then returns that same
 * instance.
 */
package com.bradetec.sdf;

import com.bradetec.sdf.impl.DiagnosticsManager;

public class DiagnosticsManagerAccess{
	private static Object m_lock = new Object();
	private static IDiagnosticsManager m_manager;
	
	public static IDiagnosticsManager getManager(){
		return m_manager;	
	}

	public static IDiagnosticsManager createManager(){
		synchronized (m_lock) {
			if (m_manager != null){
				return m_manager;								
			}else{
				m_manager = new DiagnosticsManager();
				return m_manager;
			}
		}	
	}

	public static IDiagnosticsContext createContext( IDiagnosticsProvider diagnosticsProvider ){
		return DiagnosticsManager.createContext(diagnosticsProvider);
	}
}
