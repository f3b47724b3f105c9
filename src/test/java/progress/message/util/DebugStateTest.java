/*
 * Checks how a spec string becomes diagnostic flags per thread name, and how DebugObject output is
 * gated by those flags, by each name's filter words and by the log filters of LogFilterSupport. It
 * also checks frame printing under MgramFilterSupport and that named callbacks reach a
 * DebugThread. Each check class is a Runnable loaded through runFresh, and console output is read
 * through capture.
 */
package progress.message.util;

import static org.junit.Assert.*;
import static progress.message.util.TestUtil.*;

import org.junit.Test;

import progress.message.broker.LogFilterSupport;
import progress.message.zclient.DebugObject;
import progress.message.zclient.DebugThread;
import progress.message.zclient.IDebugCallback;
import progress.message.zclient.SessionConfig;
import progress.message.zclient.xonce.MgramFilterSupport;

/**
 * Each test runs in a class loader of its own, since DebugState and the filters are static.
 */
public class DebugStateTest
{
    public static class ParseChecks implements Runnable
    {
        public void run()
        {
            assertEquals(0, DebugState.getDiagnosticFlags("Alpha"));
            assertFalse(DebugState.GLOBAL_DEBUG_ON);
            // The spec lists Alpha twice, gives Gamma a non-numeric level, gives Delta level 0 and
            // leaves Eta's bracket unclosed, so it exercises each parsing case.
            String out = capture(() -> DebugState.parse("Alpha:2;Beta;Gamma:x;Delta:0;Eps[foo];Zeta:8[baz];Eta:8[x;Alpha:6"))[0];
            assertTrue(out, out.contains("Parsing DEBUG_NAME=Alpha:2;"));
            assertTrue(out, out.contains("Please check the format of your filter"));
            assertTrue(DebugState.GLOBAL_DEBUG_ON);
            // Alpha comes out as 7, which includes bit 0x1, just as Zeta's 8 becomes 9 and Other's
            // 4 becomes 5. A name followed by a space and more text still matches the listed name.
            assertEquals(7, DebugState.getDiagnosticFlags("Alpha thread-1"));
            // No level, or a level that is not a number (Gamma:x), gives every flag, 0xFF.
            assertEquals(0xFF, DebugState.getDiagnosticFlags("Beta"));
            assertEquals(0xFF, DebugState.getDiagnosticFlags("Gamma"));
            assertEquals(0xFF, DebugState.getDiagnosticFlags("Eps"));
            assertEquals(0, DebugState.getDiagnosticFlags("Delta"));
            assertEquals(9, DebugState.getDiagnosticFlags("Zeta"));
            // Eta's unclosed bracket causes the format warning checked above, and Eta gets 0xFF,
            // so its level 8 is not kept.
            assertEquals(0xFF, DebugState.getDiagnosticFlags("Eta"));
            assertEquals(0, DebugState.getDiagnosticFlags("Unknown"));
            // Delta has no flags yet still counts as listed, so get returns true.
            assertTrue(DebugState.get("Delta"));
            // -1 takes the global level once one is set; a name not listed stays off.
            DebugState.setDiagnosticLevel(0x10);
            // Beta had no level, so it takes 0x10 and bit 0x1: 0x11.
            assertEquals(0x11, DebugState.getDiagnosticFlags("Beta"));
            assertEquals(0, DebugState.getDiagnosticFlags("Unknown"));
            // A new parse replaces the table.
            DebugState.parse("Other:4");
            assertEquals(0, DebugState.getDiagnosticFlags("Alpha"));
            assertEquals(5, DebugState.getDiagnosticFlags("Other"));
        }
    }

    public static class PrintChecks implements Runnable
    {
        public void run()
        {
            // Filtered has level 1 and the filter words keep and also; Off is listed at level 0.
            DebugState.parse("Plain;Filtered:1[keep,also];Off:0");
            DebugObject plain = new DebugObject("Plain");
            DebugObject filtered = new DebugObject("Filtered");
            assertTrue(plain.getDebug());
            // debugFlags holds the flags looked up for the object's name.
            assertEquals(0xFF, plain.debugFlags);
            assertFalse(new DebugObject("Off").getDebug());
            assertFalse(new DebugObject("Unknown").getDebug());
            String[] printed = capture(() -> {
                plain.debug("hello");
                // Of Filtered's two messages only "keep this" matches one of its filter words.
                filtered.debug("drop this");
                filtered.debug("keep this");
                // A log filter whose types match nothing silences even Plain, which has no filter
                // words.
                LogFilterSupport.changeFilters("type:NOMATCH,ltype:NOMATCH;;;action:print");
                plain.debug("silenced");
                // With ltype:severe only the SEVERE message is logged, and it goes to System.err,
                // printed[1].
                LogFilterSupport.changeFilters("type:PUBLISH,ltype:severe;;;action:print");
                SessionConfig.logMessage("not at info", SessionConfig.INFO);
                SessionConfig.logMessage("at severe", SessionConfig.SEVERE);
                // null clears the log filters before the last two prints.
                LogFilterSupport.changeFilters(null);
                // The new parse gives Filtered the filter word new, and the existing object
                // follows it, so "keep again" is dropped.
                DebugState.parse("Filtered[new]");
                filtered.debug("keep again");
                // Plain is not in the new spec, yet "back" still prints and is the last line of
                // out.
                plain.debug("back");
            });
            // Each printed line is a bracketed prefix, then the object's name and the message.
            assertTrue(printed[0], printed[0].matches("(?s)\\[[^]]+\\] Plain: hello\\R\\[[^]]+\\] Filtered: keep this\\R.*"));
            assertTrue(printed[0], printed[0].endsWith("] Plain: back" + System.getProperty("line.separator")));
            assertFalse(printed[0], printed[0].contains("drop") || printed[0].contains("silenced")
                                    || printed[0].contains("not at") || printed[0].contains("again"));
            assertTrue(printed[1], printed[1].contains("] SEVERE: at severe"));

            // Frames print only while a type filter is set; the same spec form.
            assertFalse(MgramFilterSupport.isPrinted("PUBLISH"));
            // Type names match regardless of case (publish matches PUBLISH), and several type
            // entries add up.
            MgramFilterSupport.changeFilters("type:publish,type:SUBSCRIBE,ltype:INFO;;;action:print");
            assertTrue(MgramFilterSupport.isPrinted("PUBLISH"));
            assertFalse(MgramFilterSupport.isPrinted("CONNECT"));
            // A spec with no type entry stops all frame printing again.
            MgramFilterSupport.changeFilters("ltype:INFO");
            assertFalse(MgramFilterSupport.isPrinted("PUBLISH"));
        }
    }

    /** The callback the Worker thread's name is given. */
    public static class Recorder implements IDebugCallback
    {
        /**
         * Static, so the test thread can read what the worker thread recorded once join returns.
         */
        static String s_call;

        public void callback(String source, int id, Object[] args)
        {
            s_call = source + "/" + id + "/" + args[0];
        }
    }

    public static class CallbackChecks implements Runnable
    {
        public void run()
        {
            // "Idle:" has an empty class name, so Idle gets no callback.
            DebugState.parseCallbacks("Worker:" + Recorder.class.getName() + ";Idle:");
            assertEquals(Recorder.class.getName(), DebugState.getCallback("Worker 7"));
            assertNull(DebugState.getCallback("Idle"));
            String err = capture(() -> {
                DebugThread worker = new DebugThread("Worker 7") {
                    public void threadMain() throws Exception
                    {
                        // CALLBACK is true in a thread whose name has a callback entry.
                        assertTrue(CALLBACK);
                        callback("src", 3, new Object[] { "x" });
                        // The exception thrown here is reported as SEVERE on System.err with the
                        // thread's name, which the assert below reads.
                        throw new IllegalStateException("worker failed");
                    }
                };
                worker.start();
                try
                {
                    // The join has a limit, so a stuck worker cannot hang the test; capture keeps
                    // System.err redirected until then.
                    worker.join(10000);
                }
                catch (InterruptedException e)
                {
                    throw new AssertionError(e);
                }
            })[1];
            assertEquals("src/3/x", Recorder.s_call);
            assertTrue(err, err.contains("SEVERE: Worker 7 ended with an exception: java.lang.IllegalStateException: worker failed"));
        }
    }

    @Test
    public void parseLevelsFiltersAndAllFlags() throws Exception
    {
        runFresh(ParseChecks.class);
    }

    @Test
    public void debugObjectPrintsWhatItsNameAndTheFiltersAllow() throws Exception
    {
        runFresh(PrintChecks.class);
    }

    @Test
    public void callbacksReachTheNamedThread() throws Exception
    {
        runFresh(CallbackChecks.class);
    }
}
