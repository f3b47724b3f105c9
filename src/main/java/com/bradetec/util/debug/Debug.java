package com.bradetec.util.debug;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;

/**
 * Class-filtered trace utility. Tracing turns on at class load only when the system property
 * debug.tracefile names a file listing class names, or ALL, one per line.
 */
public final class Debug implements DebugConstants {


    // Constants for Property Keys
    private static final String PROPERTY_KEY_TRACEFILE = "debug.tracefile";
    private static final String PROPERTY_KEY_RESULTFILE = "debug.outputfile";
    // Constants for Tracing Scheme
    private static final String TRACE_LABEL = "TRACE:";

    // Private Members
    private static final Object m_syncObject = new byte[0];
    private static volatile ArrayList m_classnameList;
    private static volatile java.io.FileOutputStream m_fileOutputStream;
    private static volatile ByteArrayOutputStream m_byteArrayOutputStream;
    private static volatile java.io.PrintWriter m_printWriter;

    // Make sure that relevant logging is turned on
    static {

        // If no list was loaded, m_classnameList stays null and trace(String) returns at once.
        if ((getTraceableClassNames())) {
            allocateOutputStreams();
            }
    } // end static

    // Private Constructors
    private Debug() { ;}

    /**
     * Trace the specified message.
     * @param	Message	(java.lang.String	(value))	:: Trace Message
     */
    public static final void trace(String msg) {

        // This check runs outside the lock; the list is only set during class initialization.
        if (m_classnameList == null) {
            return;
            }
        // The lock serialises use of the shared m_printWriter buffer in generateTraceInfo and
        // writes to the file.
        synchronized(m_syncObject) {

            // Retrieve the Trace Information...
            String s = generateTraceInfo(msg);

            if (s != null) {
                System.err.println(s);
                if (m_fileOutputStream != null) {
                    try {
                        m_fileOutputStream.write((s + "\r\n").getBytes());
                        m_fileOutputStream.flush();
                        }
                      catch (java.io.IOException ex) {
                        ex.printStackTrace();
                        // After a write failure the file is dropped and later traces go to
                        // System.err only.
                        m_fileOutputStream = null;
                        }
                    }
                }
            }
        }
    /**
     * Traces the specified message and/or Throwable. If the throwable is
     * specified, then the stack for that Throwable will also be displayed.
     * @param	Message	(java.lang.String	(value))	:: Trace Informational Message
     * @param	Throwable	(java.lang.Throwable	(value))	:: Trace Throwable
     */
    public static final void trace(String msg, Throwable th) {

        // This overload ignores the class list and the lock. It prints whenever msg is non-blank
        // or th is non-null.
        StringBuilder sb = new StringBuilder();
        if (msg != null && !msg.trim().isEmpty()) {
            sb.append(msg).append("\n");
        }
        if (th != null) {
            sb.append(getStackTrace(th));
        }
        if (sb.length() > 0) {
            System.err.println(sb.toString());
            if (m_fileOutputStream != null) {
                try {
                    m_fileOutputStream.write((sb.toString()).getBytes());
                    m_fileOutputStream.flush();
                } catch (java.io.IOException ex) {
                    ex.printStackTrace();
                    m_fileOutputStream = null;
                }
            }

        }
    }

    public static String getStackTrace(Throwable th)
    {

        if (th == null) {
            return "";
        }

        StringWriter sw = null;
        PrintWriter pw = null;
        try
        {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            th.printStackTrace(pw);
        }
        catch( Exception ignore)
        {
            return th.toString() + "\n  -- unable to display Exception stack due to [" + ignore + "]";
        }
        finally
        {
            // Closing a StringWriter has no effect, so its text is still read below.
            if( sw != null ) try { sw.close(); } catch( Exception e2 ) {}
            if( pw != null ) try { pw.close(); } catch( Exception e2 ) {}
        }
        return sw.toString();

    } // end getStackTrace()



    // private methods

    /**
     * Private method used to determine if logging is enabled or not.
     */
    private static boolean getTraceableClassNames() {

        String filename = System.getProperty(PROPERTY_KEY_TRACEFILE);

        if (filename == null) {
            return false;
            }

        File file = new File(filename);
        FileReader filereader = null;

        // A missing path or a directory disables tracing.
        if (file.isFile() == false) {
            return false;
            }

        try {
            filereader = new FileReader(file);
            }
          catch (FileNotFoundException ex) {
            return false;
            }

        BufferedReader reader = new BufferedReader(filereader);
        m_classnameList = new ArrayList();

        String line = null;

        while (true) {

            try {
                line = reader.readLine();
                }
              catch (java.io.IOException ex) {
                try { reader.close(); } catch (java.io.IOException ex2) {} // ignore
                m_classnameList = null;
                return false;
                }

            // If Null, then EOF
            if (line == null) {
                break;
                }

            line = line.trim();

            // Ignore blank lines and comment lines
            if ((line.length() == 0) || (line.charAt(0) == '#')) {
                continue;
                }

            // Add the Package/Class name string to the list
            m_classnameList.add(line);
            }

        // If we reach this point, then we have successfully parsed the input file

        // Close the input stream.
        try {
            reader.close();
            }
          catch (java.io.IOException ex) {
            m_classnameList = null;
            return false;
            }

        // Make sure we're logging event(s)
        if (m_classnameList.isEmpty()) {
            // An empty list counts as disabled, so trace stays a no-op.
            m_classnameList = null;
            return false;
            }

        return true;
    }

    /**
     * Method used to allocate the OutputStreams used for Debug logging.
     */
    private static void allocateOutputStreams() {

        // ByteStream/PrintWriter used for message formatting
        m_byteArrayOutputStream = new ByteArrayOutputStream();
        m_printWriter = new PrintWriter(m_byteArrayOutputStream);

        String filename = System.getProperty(PROPERTY_KEY_RESULTFILE);

        if (filename == null) {
            // This is not an error condition
            return;
            }

        try {

            File file = new File(filename);

            if (file.exists() && file.isFile()) {
                // An existing result file is kept by renaming it to its path plus the current
                // milliseconds plus ".log", e.g. "debug.out" becomes "debug.out" + millis +
                // ".log".
                File newFile = new File(file.getPath() + Long.toString(new Date().getTime()) + ".log");
                file.renameTo(newFile);
                }

            // FileOutputStream
            m_fileOutputStream = new FileOutputStream(file);
            }
          catch (java.io.IOException ex) {
            // Failing to open the file is not fatal; output then goes only to System.err.
            m_fileOutputStream = null;
            ex.printStackTrace();
            }
    }

    /**
     * Private method used to generate the trace information to output.
     * @param	Message	(java.lang.String	(value))	:: Trace Informational Message
     */
    private static String generateTraceInfo(String msg) {


        String traceinfo = null, exception_msg;
        String package_class_method_line, package_class;

        int start_index, open_paren_index, close_paren_index, period_index;

        // The caller is located from a fresh stack trace. The first '(' is in the
        // generateTraceInfo frame, the second in trace, and the third in trace's caller. Moving
        // this into another helper shifts that count.
        Exception e = new Exception();
        e.printStackTrace(m_printWriter);
        m_printWriter.flush();

        exception_msg = m_byteArrayOutputStream.toString();
        // Reset so the next call parses only its own stack.
        m_byteArrayOutputStream.reset();

        open_paren_index = -1;

        final int THIRD_OPEN_PAREN = 3;

        for (int i = 0; i < THIRD_OPEN_PAREN; i++) {
            open_paren_index = exception_msg.indexOf('(', open_paren_index + 1);
            }

        close_paren_index = exception_msg.indexOf(')', open_paren_index + 1);
        start_index = exception_msg.lastIndexOf(' ', open_paren_index);
        exception_msg.substring(start_index + 1, open_paren_index);

        package_class_method_line = exception_msg.substring(start_index + 1, close_paren_index + 1);

        // The last '.' before '(' separates class from method. For example, "at
        // com.x.Foo.bar(Foo.java:42)" yields "com.x.Foo.bar(Foo.java:42)" and the class
        // "com.x.Foo".
        period_index = exception_msg.lastIndexOf('.', open_paren_index - 1);
        package_class = exception_msg.substring(start_index + 1, period_index);

         // Make sure that the package class is on the list of traceable classes

        if ((m_classnameList.contains(package_class)) || (m_classnameList.contains("ALL"))) {
                // Matching is exact on the fully qualified class name, not by package prefix; ALL
                // enables every class.
                traceinfo = TRACE_LABEL + package_class_method_line + ": " + msg;
                }

        // null means the caller is not on the list and nothing is printed.
        return traceinfo;
    }


    /**
     * Test interface
     */
    public static final void main(String[] args) {

    }

}
