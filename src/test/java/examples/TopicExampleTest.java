/*
 * Runs examples/TopicExample.java in a child JVM against a Broker started here, collects its
 * merged output, and checks the exit code, the two received messages and a property line from the
 * XML printout.
 */
package examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import stubs.Broker;

/**
 * The example program, run as the README runs it, against the stand-in broker.
 */
public class TopicExampleTest
{
    @Test
    public void exampleReceivesBothMessagesAndPrintsOneAsXml() throws Exception
    {
        // The URL below is built from getPort rather than from the argument given here.
        Broker broker = Broker.start("0");
        try
        {
            // The child uses the same JRE as the test run and launches the .java source file
            // directly.
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            // Under Maven Surefire the test classpath is in surefire.test.class.path; otherwise
            // the JVM's own classpath is used.
            String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
            Process p = new ProcessBuilder(java, "-cp", cp, "examples/TopicExample.java",
                                           "tcp://127.0.0.1:" + broker.getPort()).redirectErrorStream(true).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = p.getInputStream();
            byte[] b = new byte[4096];
            // Output is drained to end of stream before waiting, so the child never blocks on a
            // full pipe; stderr is already merged into it.
            for (int n; (n = in.read(b)) != -1;)
                out.write(b, 0, n);
            // waitFor returns false if the child has not exited after 60 seconds.
            assertTrue(p.waitFor(60, TimeUnit.SECONDS));
            String s = out.toString("UTF-8");
            assertEquals(s, 0, p.exitValue());
            assertTrue(s, s.contains("Received text on example.news: Hello from TopicExample"));
            assertTrue(s, s.contains("Received bytes on example.news: the answer 42"));
            assertTrue(s, s.contains("<property name=\"sender\" value=\"TopicExample\"/>"));
        }
        finally
        {
            broker.stop();
        }
    }
}
