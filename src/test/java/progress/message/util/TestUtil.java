package progress.message.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Helpers of the tests: checks run in a class loader of their own, and captured console output.
 */
public class TestUtil
{
    /**
     * Runs the checks in a class loader of their own, so that classes which read system
     * properties when they load, or keep static state, start afresh and leave nothing behind.
     */
    public static void runFresh(Class<? extends Runnable> checks) throws Exception
    {
        URL[] path = { DebugState.class.getProtectionDomain().getCodeSource().getLocation(),
                       checks.getProtectionDomain().getCodeSource().getLocation(),
                       org.junit.Assert.class.getProtectionDomain().getCodeSource().getLocation() };
        try (URLClassLoader loader = new URLClassLoader(path, null))
        {
            ((Runnable) loader.loadClass(checks.getName()).newInstance()).run();
        }
    }

    /** What System.out and System.err receive while r runs: [out, err]. */
    public static String[] capture(Runnable r)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
        PrintStream oldOut = System.out, oldErr = System.err;
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
        try
        {
            r.run();
        }
        finally
        {
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
        return new String[] { out.toString(), err.toString() };
    }
}
