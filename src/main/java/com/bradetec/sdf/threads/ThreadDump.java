/*
 * Writes every live thread through an IStateWriter, sorted by the CPU each thread used since the
 * previous call. The static m_lastStats holds the previous call's CPU totals, and dump is
 * synchronized so only one call at a time reads and replaces them. Each thread gets a line with
 * its name, id, state and CPU, then the lock it waits on, then its stack with the monitors locked
 * at each frame, and then the monitors without a frame and its held synchronizers. The lock
 * objects are read through reflective handles that are set up once, when the class loads.
 */
package com.bradetec.sdf.threads;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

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

    static {
        // LockDetail reads locks through these handles.
        try {
            // If any of these classes or methods is missing, class initialisation fails, and
            // ThreadDump cannot be used at all.
            Class lockInfoClass= Class.forName("java.lang.management.LockInfo");
            MonitorInfo_CLASS= Class.forName("java.lang.management.MonitorInfo");
            getLockClassName_METHOD= lockInfoClass.getMethod("getClassName");
            getLockIdentityHashCode_METHOD= lockInfoClass.getMethod("getIdentityHashCode");
            getLockedStackDepth_METHOD= MonitorInfo_CLASS.getMethod("getLockedStackDepth");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** CPU totals of the previous dump, against which the next one measures */
    private static ThreadCPUStats m_lastStats= new ThreadCPUStats(0);

    /**
     * Threads are written busiest first, by CPU use since the previous dump; on the first dump
     * (or when this dump or the previous one has no thread CPU time) no share is known.
     */
    public static synchronized void dump(IStateWriter writer) throws java.io.IOException
    {
        ThreadMXBean mx= ManagementFactory.getThreadMXBean();
        // CPU times are read only when the JVM both supports thread CPU timing and has it enabled;
        // otherwise every thread records -1.
        boolean cpuTime= mx.isThreadCpuTimeSupported() && mx.isThreadCpuTimeEnabled();
        // Monitor and synchronizer details are requested only where they are supported, because
        // asking for them where they are not supported throws.
        ThreadInfo[] infos= mx.dumpAllThreads(mx.isObjectMonitorUsageSupported(), mx.isSynchronizerUsageSupported());

        ThreadCPUStats stats= new ThreadCPUStats(infos.length);
        HashMap<Long, ThreadInfo> byId= new HashMap<Long, ThreadInfo>();
        for (int i= 0; i < infos.length; i++) {
            long id= infos[i].getThreadId();
            // byId maps the sorted CPU entries back to their ThreadInfo.
            byId.put(id, infos[i]);
            // getThreadCpuTime returns -1 for a thread that ended after dumpAllThreads, so such a
            // thread is shown with unknown CPU.
            stats.addStat(id, cpuTime ? mx.getThreadCpuTime(id) : -1);
            ThreadCPUStats.StatEntry old= m_lastStats.getStat(id);
            // A share is computed only for a thread that was in the previous dump with both totals
            // known; a new thread, and every thread on the first call (the initial stats are
            // empty), gets none.
            if (cpuTime && old != null && old.getTotalUsage() >= 0 && stats.getStat(id).getTotalUsage() >= 0) {
                stats.getStat(id).computeUsageInLastPeriod(old);
            }
        }
        // The totals are replaced before any writing, so a failing writer still leaves them as the
        // base for the next call.
        m_lastStats= stats;

        List<ThreadCPUStats.StatEntry> entries= new ArrayList<ThreadCPUStats.StatEntry>(stats.getAllStats());
        // Sorts by the reverse of StatEntry's natural order.
        Collections.sort(entries, Collections.reverseOrder());

        writer.writeln("Thread dump at " + new Date() + ", " + infos.length + " threads");
        Iterator<ThreadCPUStats.StatEntry> iter= entries.iterator();
        while (iter.hasNext()) {
            ThreadCPUStats.StatEntry entry= iter.next();
            writer.writeln();
            writeThread(writer, byId.get(entry.getThreadId()), entry);
        }
    }

    private static void writeThread(IStateWriter writer, ThreadInfo info, ThreadCPUStats.StatEntry cpu)
        throws java.io.IOException
    {
        StringBuilder line= new StringBuilder();
        line.append('"').append(info.getThreadName()).append("\" id=").append(info.getThreadId());
        line.append(" state=").append(info.getThreadState());
        if (cpu.getTotalUsage() < 0) {
            line.append(" cpu=unknown");
        } else {
            // The total comes from getThreadCpuTime in nanoseconds and is divided down to whole
            // milliseconds: 2,500,000 prints as 2ms.
            line.append(" cpu total=").append(cpu.getTotalUsage() / 1000000).append("ms");
            // A negative value means no share was computed for this period.
            if (cpu.getUsageInLastPeriod() < 0) {
                line.append(" since last dump=none yet");
            } else {
                line.append(" since last dump=").append(cpu.getPercentInLastPeriod()).append('%');
            }
        }
        writer.writeln(line.toString());

        // getLockInfo is null when the thread is not blocked or waiting.
        if (info.getLockInfo() != null) {
            String wait= "    waiting on " + lockDetail(info.getLockInfo());
            if (info.getLockOwnerName() != null) {
                wait+= " owned by \"" + info.getLockOwnerName() + "\" id=" + info.getLockOwnerId();
            }
            writer.writeln(wait);
        }

        Object[] monitors= info.getLockedMonitors();
        StackTraceElement[] stack= info.getStackTrace();
        // Every frame checks all locked monitors, so each monitor is printed under the frame whose
        // depth matches its locked depth.
        for (int depth= 0; depth < stack.length; depth++) {
            writer.writeln("        at " + stack[depth]);
            for (int i= 0; i < monitors.length; i++) {
                LockDetail lock= lockDetail(monitors[i]);
                if (lock.getLockedStackDepth() == depth) {
                    writer.writeln("        - locked " + lock);
                }
            }
        }

        for (int i= 0; i < monitors.length; i++) {
            // A monitor entered through JNI has no frame.
            LockDetail lock= lockDetail(monitors[i]);
            // Beyond the JNI case (depth -1), this also catches a depth past the recorded frames,
            // which the stack loop never printed.
            if (lock.getLockedStackDepth() < 0 || lock.getLockedStackDepth() >= stack.length) {
                writer.writeln("    holds " + lock);
            }
        }
        Object[] synchronizers= info.getLockedSynchronizers();
        for (int i= 0; i < synchronizers.length; i++) {
            writer.writeln("    holds " + lockDetail(synchronizers[i]));
        }
    }

    /**
     * Reflective failures become an unchecked IllegalStateException, so callers only deal with
     * IOException.
     */
    private static LockDetail lockDetail(Object lock)
    {
        try {
            return new LockDetail(lock);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read lock " + lock, e);
        }
    }

    /**
     * Makes a single call, so no share since a previous dump is ever shown.
     */
    public static void main(String[] args) throws Exception
    {
        dump(new TestStdoutWriter());
    }
}
