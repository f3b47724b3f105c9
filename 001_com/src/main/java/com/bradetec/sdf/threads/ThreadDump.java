package com.bradetec.sdf.threads;

import java.lang.reflect.Method;

import com.bradetec.sdf.IStateWriter;

/**
 * Writes every live thread: name, id, state, CPU use, stack and monitors.
 */
public class ThreadDump
{
    static Method getLockClassName_METHOD;
    static Method getLockIdentityHashCode_METHOD;
    static Method getLockedStackDepth_METHOD;
    static Class MonitorInfo_CLASS;

    public static void dump(IStateWriter writer) throws java.io.IOException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public static void main(String[] args) throws Exception
    {
        dump(new TestStdoutWriter());
    }
}
