/*
 * Checks the text that ThreadDump.dump writes by capturing it in an in-memory IStateWriter and
 * cutting out each thread's section. One case parks a thread that holds a monitor and blocks a
 * second thread on it, then checks the state, the stack frame, the held lock, the awaited owner
 * and the CPU line. The other case turns JVM thread CPU timing off for one dump and on for the
 * next, to check the line printed when the earlier dump has no CPU figure.
 */
package com.bradetec.sdf.threads;

import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.concurrent.CountDownLatch;

import org.junit.Assume;
import org.junit.Test;

import com.bradetec.sdf.IStateWriter;

/**
 * A thread dump shows each thread's state, stack, CPU use and monitors.
 */
public class ThreadDumpTest
{
    /**
     * Collects everything written into one string; getFilePath returns null because nothing goes
     * to a file.
     */
    private static class TextWriter implements IStateWriter
    {
        StringBuilder m_text= new StringBuilder();

        public void write(String state) { m_text.append(state); }
        public void writeln(String state) { m_text.append(state).append('\n'); }
        public void writeln() { m_text.append('\n'); }
        public String getFilePath() { return null; }
        public void close() { }
    }

    private static String dump() throws Exception
    {
        TextWriter writer= new TextWriter();
        ThreadDump.dump(writer);
        return writer.m_text.toString();
    }

    /** The lines of the named thread, from its name line to the blank line after it. */
    private static String section(String dump, String threadName)
    {
        // Searching for a newline, a quote and the name followed by "\" id=" anchors the match at
        // the start of a name line, so a name that appears only inside another thread's stack does
        // not match.
        int start= dump.indexOf("\n\"" + threadName + "\" id=");
        assertTrue(dump, start >= 0);
        int end= dump.indexOf("\n\n", start + 1);
        // The leading newline is dropped, and the last section in the dump runs to the end of the
        // text.
        return dump.substring(start + 1, end < 0 ? dump.length() : end);
    }

    @Test
    public void monitorsStateAndCpu() throws Exception
    {
        final Object lock= new Object();
        final CountDownLatch release= new CountDownLatch(1);
        final CountDownLatch held= new CountDownLatch(1);
        // This thread holds the lock while parked on the release latch, so its state is WAITING
        // while the monitor stays locked.
        Thread holder= new Thread("lock-holder") {
            public void run()
            {
                synchronized (lock) {
                    held.countDown();
                    try { release.await(); } catch (InterruptedException e) { }
                }
            }
        };
        Thread blocked= new Thread("lock-blocked") {
            public void run()
            {
                synchronized (lock) { }
            }
        };
        holder.start();
        // The second thread starts only after the holder owns the lock, so it can only end up
        // BLOCKED.
        held.await();
        blocked.start();
        try {
            // Polls until the JVM reports BLOCKED, because start() returns before the thread
            // reaches its synchronized block.
            while (blocked.getState() != Thread.State.BLOCKED) {
                Thread.sleep(5);
            }
            // Builds the default Object.toString form, which the dump is expected to print for the
            // monitor.
            String lockText= "java.lang.Object@" + Integer.toHexString(System.identityHashCode(lock));
            // The first dump only sets a baseline, so the second dump can report CPU use since
            // then.
            dump();
            String dump= dump();

            String holderText= section(dump, "lock-holder");
            // DOTALL lets .* span lines; ThreadDumpTest$1 is the first anonymous class in this
            // file, which is the holder thread.
            assertTrue(holderText, holderText.matches("(?s)\"lock-holder\" id=" + holder.getId() + " state=WAITING .*"
                    + "\n        at .*ThreadDumpTest\\$1\\.run\\(.*\n        - locked " + lockText + "(\n.*)?"));
            String blockedText= section(dump, "lock-blocked");
            assertTrue(blockedText, blockedText.startsWith("\"lock-blocked\" id=" + blocked.getId() + " state=BLOCKED "));
            // The blocked thread's section must name the contended monitor, and its owner with the
            // owner's id.
            assertTrue(blockedText, blockedText.contains(
                    "\n    waiting on " + lockText + " owned by \"lock-holder\" id=" + holder.getId() + "\n"));
            // the second dump measures CPU use since the first
            assertTrue(dump, section(dump, Thread.currentThread().getName()).matches(
                    "(?s)\"[^\n]*\" id=\\d+ state=RUNNABLE cpu total=\\d+ms since last dump=[-0-9.E]+%\n.*"));
        } finally {
            // Releases the holder even when an assertion fails, so both threads exit before the
            // joins and none outlives the test.
            release.countDown();
            holder.join();
            blocked.join();
        }
    }

    @Test
    public void noShareAgainstADumpWithoutCpuTime() throws Exception
    {
        ThreadMXBean mx= ManagementFactory.getThreadMXBean();
        // Skips the test, rather than failing it, on a JVM without per-thread CPU time.
        Assume.assumeTrue(mx.isThreadCpuTimeSupported());
        boolean enabled= mx.isThreadCpuTimeEnabled();
        try {
            mx.setThreadCpuTimeEnabled(false);
            // Taken with timing off, this dump records no CPU figure for the next dump to compare
            // against.
            dump();
            mx.setThreadCpuTimeEnabled(true);
            String section= section(dump(), Thread.currentThread().getName());
            assertTrue(section, section.contains(" since last dump=none yet\n"));
        } finally {
            // CPU timing is a setting for the whole JVM, so the original value is restored for
            // other tests.
            mx.setThreadCpuTimeEnabled(enabled);
        }
    }
}
