/*
 * Drives a diagnostics manager with text instructions of the form "subsystem operation
 * name=value…". The instructions go to the debug subsystem that DebugState registers and to a
 * StateProvider. The tests check each reply and its effects on DebugState, the frame and log
 * filters, trace files and state dump files. Replies are always strings, and failures come back as
 * text.
 */
package com.bradetec.sdf.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.bradetec.sdf.AbstractDiagnosticsProvider;
import com.bradetec.sdf.DiagnosticsManagerAccess;
import com.bradetec.sdf.IDiagnosticsManager;

import progress.message.broker.LogFilterSupport;
import progress.message.util.DebugState;
import progress.message.zclient.xonce.MgramFilterSupport;

/**
 * Instructions executed through the manager on registered providers, and the files they write.
 */
public class DiagnosticsManagerTest
{
    /**
     * Its state description becomes the body of each state dump.
     */
    static class StateProvider extends AbstractDiagnosticsProvider
    {
        StateProvider(String name)
        {
            super(name);
            m_stateDescription= "depth=3";
        }
    }

    /**
     * Created once for the class, so all tests share its registrations.
     */
    private static IDiagnosticsManager m_manager;

    @Rule
    public TemporaryFolder m_tmp= new TemporaryFolder();

    @BeforeClass
    public static void register()
    {
        m_manager= DiagnosticsManagerAccess.createManager();
        new StateProvider("test.state").register();
        // Registers the debug subsystem that the debug instructions address.
        DebugState.registerSonicDiagnostics();
    }

    private static String run(String instruction)
    {
        // Returns the reply text; errors are answered, not thrown.
        return m_manager.execute(instruction);
    }

    @Test
    public void debugOperationsReachDebugState()
    {
        // integerTraceLevel sets the diagnostic flags of the doiID given.
        assertEquals("'test.Debugged' debugging level is set to 5",
                     run("sonic.mq.debug updateTraceLevel doiID=test.Debugged integerTraceLevel=5"));
        assertEquals(5, DebugState.getDiagnosticFlags("test.Debugged"));
        assertEquals("'test.Debugged' tracing level is 5", run("sonic.mq.debug showTraceLevel doiID=test.Debugged"));
        assertTrue(run("sonic.mq.debug listDiagnosticsInstances").contains("test.Debugged"));

        run("sonic.mq.debug setDebugCallback doiID=test.Debugged callback=a.B");
        assertEquals("a.B", DebugState.getCallback("test.Debugged"));
        run("sonic.mq.debug clearDebugCallback doiID=test.Debugged callback=a.B");
        assertNull(DebugState.getCallback("test.Debugged"));

        String describe= run("sonic.mq.debug describe");
        // describe lists the operations and their parameters.
        assertTrue(describe, describe.contains("setMgramCallbackFilter") && describe.contains("integerTraceLevel:"));
        assertTrue(run("sonic.mq.debug setDebugCallback help").contains("IDebugCallback"));
        assertTrue(run("sonic.mq.debug clearDebugCallback help").startsWith("clearDebugCallback"));
        assertTrue(run("sonic.mq.debug setMgramCallbackFilter help").startsWith("setMgramCallbackFilter"));
        assertTrue(run("sonic.mq.debug setLogCallbackFilter help").startsWith("setLogCallbackFilter"));

        // a filter is given as a parameter without '='
        try {
            run("sonic.mq.debug setMgramCallbackFilter type:PUBLISH;;;action:print");
            // The type value is matched against the frame type name.
            assertTrue(MgramFilterSupport.isPrinted("PUBLISH"));
            assertEquals("Clearing Mgram callback filter", run("sonic.mq.debug clearMgramCallbackFilter"));
            assertFalse(MgramFilterSupport.isPrinted("PUBLISH"));
            assertEquals("Setting log callback filter: ltype:SEVERE;;;action:print",
                         run("sonic.mq.debug setLogCallbackFilter ltype:SEVERE;;;action:print"));
            // Only the level named in the ltype passes.
            assertTrue(LogFilterSupport.isLogged("SEVERE") && !LogFilterSupport.isLogged("INFO"));
            run("sonic.mq.debug clearLogCallbackFilter");
            assertFalse(LogFilterSupport.isLogged("SEVERE"));
        } finally {
            // Both filters are static and shared, and SessionConfig.print consults
            // LogFilterSupport, so a filter left set here would change output in later tests.
            MgramFilterSupport.changeFilters(null);
            LogFilterSupport.changeFilters(null);
        }
    }

    @Test
    public void unknownSubsystemOperationOrFailure()
    {
        assertEquals("Unknown subsystem 'test.unknown'", run("test.unknown describe"));
        // An operation a provider lacks is answered with its class name; the debug subsystem
        // answers differently below.
        assertEquals(StateProvider.class.getName() + " does not implement 'frob'", run("test.state frob x=1"));
        assertEquals("frob Not implemented", run("sonic.mq.debug frob"));
        // The provider has no instances to list.
        assertEquals("'test.state' has no diagnostics instances", run("test.state listDiagnosticsInstances"));
        // clearDebugCallback wants one parameter besides doiID: the failure is the answer
        String failed= run("sonic.mq.debug clearDebugCallback doiID=test.Other");
        assertTrue(failed, failed.contains("failed:") && failed.contains("NoSuchElementException"));
    }

    @Test
    public void traceLevelStartsTracerFile() throws Exception
    {
        // The trace file is written to the working directory, not the temporary folder, so it is
        // deleted in finally.
        File trace= new File("test.state.trace").getAbsoluteFile();
        try {
            assertEquals("Tracer file for 'test.state' is '" + trace + "'",
                         run("test.state updateTraceLevel stringTraceLevel=basic_trace"));
            assertEquals("Trace level is: basic_trace", run("test.state showTraceLevel"));
            assertTrue(new String(Files.readAllBytes(trace.toPath())).contains(
                    "] Start tracing with tracing level 'basic_trace'"));
            // Turning tracing off answers with an empty string.
            assertEquals("", run("test.state updateTraceLevel stringTraceLevel=no_trace"));
        } finally {
            trace.delete();
        }
    }

    @Test
    public void dumpStateWritesFramedFile() throws Exception
    {
        // a/b does not exist yet, so the dump must create the directories.
        File dir= new File(m_tmp.getRoot(), "a/b");
        File dump= new File(dir, "test.state.dump");
        String instruction= "test.state dumpState output=" + dir + " output_access=rw-r----- overwrite=true";
        assertEquals("State written to file " + dump, run(instruction));
        // output_access sets POSIX permissions, so this check works only on file systems that
        // support them.
        assertEquals("rw-r-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(dump.toPath())));
        run("test.state dumpState overwrite=true output=" + dir);
        // This call, without overwrite, appends to the file.
        run("test.state dumpState output=" + dir);

        String text= new String(Files.readAllBytes(dump.toPath()));
        // \R matches any line break. The echoed instruction lists output before overwrite, though
        // the call above gives them the other way round.
        String frame= "==== State dump ====\\R"
                + "Time: .*\\R"
                + "Instruction: test.state dumpState output=" + dir + " overwrite=true\\R\\R"
                + "depth=3\\R"
                + "==== End of State dump ====\\R";
        // overwrite=true started the file afresh; the dump without it was appended
        assertTrue(text, text.matches(frame + frame.replace(" overwrite=true", "")));
    }

    @Test
    public void providerRegisteredWithoutManagerDumpsState() throws Exception
    {
        // Clears the static manager by reflection so register runs with none, and restores it in
        // finally for the other tests.
        Field manager= DiagnosticsManagerAccess.class.getDeclaredField("m_manager");
        manager.setAccessible(true);
        manager.set(null, null);
        StateProvider provider= new StateProvider("test.alone");
        try {
            provider.register();
        } finally {
            manager.set(null, m_manager);
        }
        HashMap<String, String> parameters= new HashMap<String, String>();
        parameters.put("output", m_tmp.getRoot().getPath());
        StringBuffer answer= new StringBuffer();
        // Called directly, the dump is still written as the provider name plus ".dump" in the
        // output directory.
        provider.appendStateDump(null, parameters, answer);
        assertEquals("State written to file " + new File(m_tmp.getRoot(), "test.alone.dump"), answer.toString());
    }

    @Test
    public void dumpStateThatCannotBeWritten() throws Exception
    {
        File file= m_tmp.newFile("plain");
        // A plain file used as a directory makes the path unwritable.
        String answer= run("test.state dumpState output=" + file + "/sub");
        assertTrue(answer, answer.startsWith("test.state failed to write state dump:"));
        // An invalid permission string fails the same way.
        answer= run("test.state dumpState output_access=rwxbad output=" + m_tmp.getRoot());
        assertTrue(answer, answer.startsWith("test.state failed to write state dump:"));
    }
}
