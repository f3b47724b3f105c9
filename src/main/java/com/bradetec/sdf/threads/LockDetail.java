/*
 * Reads a lock's class name and identity hash code by invoking reflective methods held as statics
 * on ThreadDump, and also reads its locked stack depth when the lock is an instance of
 * ThreadDump.MonitorInfo_CLASS.
 */
package com.bradetec.sdf.threads;

import java.lang.reflect.InvocationTargetException;

class LockDetail
{
	String className = null;
	int hashCode = 0 ;
    /**
     * Stays -1 unless the lock passes the MonitorInfo_CLASS check in the constructor.
     */
    int stackDepth = -1;
    
	public LockDetail(Object lock) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException 
	{
		className = (String) ThreadDump.getLockClassName_METHOD.invoke(lock) ;
		hashCode = ((Integer)ThreadDump.getLockIdentityHashCode_METHOD.invoke(lock)).intValue() ;
        
        if (ThreadDump.MonitorInfo_CLASS.isInstance(lock))
        {
            this.stackDepth = ((Integer)ThreadDump.getLockedStackDepth_METHOD.invoke(lock)).intValue() ;
        }
	}
	
	public String getClassName()
	{
		return className ;
	}
	
	public int getIdentityHashCode()
	{
		return hashCode ;
	}
    
    public int getLockedStackDepth()
    {
        return this.stackDepth;
    }
	
	public String toString(){
		// The hash is printed in hex, so class "Foo" with hash 255 gives "Foo@ff".
		return className+'@'+Integer.toHexString(hashCode) ;
	}
}
