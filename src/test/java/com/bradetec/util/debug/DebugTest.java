/*
 * Checks that Debug.trace writes only for classes named in the trace list file. The callers run in
 * a fresh load of Debug, after system properties point it at the list file and the output file.
 */
package com.bradetec.util.debug;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import progress.message.util.TestUtil;

public class DebugTest
{
    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    /** A caller named in the trace file. */
    public static class Listed implements Runnable
    {
        public void run()
        {
            Debug.trace("from listed");
        }
    }

    /** A caller not named in the trace file. */
    public static class Unlisted implements Runnable
    {
        public void run()
        {
            Debug.trace("from unlisted");
            new Listed().run();
        }
    }

    @Test
    public void tracesOnlyTheListedClasses() throws Exception
    {
        File list = m_tmp.newFile("trace.list");
        // The list holds a comment line, a blank line and a class name padded with spaces, so only
        // the trimmed name should count.
        Files.write(list.toPath(), ("# traced classes\n\n  " + Listed.class.getName() + "  \n").getBytes());
        File out = new File(m_tmp.getRoot(), "trace.out");
        System.setProperty("debug.tracefile", list.getPath());
        System.setProperty("debug.outputfile", out.getPath());
        try
        {
            // Debug reads the properties when its class loads, so it is loaded afresh.
            TestUtil.runFresh(Unlisted.class);
        }
        finally
        {
            // Cleared so that later tests do not load Debug with these files.
            System.clearProperty("debug.tracefile");
            System.clearProperty("debug.outputfile");
        }
        String text = new String(Files.readAllBytes(out.toPath()));
        // The binary class name, with $ for the nested class, is followed by the source file and
        // the line.
        assertTrue(text, text.startsWith("TRACE:" + Listed.class.getName() + ".run(DebugTest.java:"));
        // Each line ends with CR LF; the call that Unlisted makes through Listed is the only one
        // written.
        assertTrue(text, text.endsWith("): from listed\r\n"));
        assertFalse(text, text.contains("unlisted"));
    }
}
