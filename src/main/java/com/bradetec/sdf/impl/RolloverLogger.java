package com.bradetec.sdf.impl;

import com.bradetec.sdf.IDiagnosticsConstants;
import com.bradetec.sdf.IDiagnosticsHistoryTracker;
import com.bradetec.sdf.IStateWriter;
import com.bradetec.sdf.ITracer;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A log writer that maintains a main log file and an overflow log file
 * (the main file name with "_ovrflw" inserted before the extension).
 * Once the main file reaches half of the max size, new requests are written
 * to the overflow file. When the total size reaches the max size, the main
 * file is deleted, the overflow file is renamed to the main file, and new
 * requests are written to a fresh overflow file.
 */
public final class RolloverLogger implements IDiagnosticsConstants, ITracer, IStateWriter, IDiagnosticsHistoryTracker
{
    /**
     * SimpleDateFormat keeps mutable state, so each thread gets its own instance instead of
     * sharing one.
     */
    private static final ThreadLocal<SimpleDateFormat> SIMPLE_DATE_FORMAT = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue()
        {
            return new SimpleDateFormat("yy/MM/dd HH:mm:ss");
        }
    };

    private static Class[] EMPTY_CLASS_ARRAY = new Class[0];
    private static Object[] EMPTY_OBJECT_ARRAY = new Object[0];
    
    /**
     * Append string for current file when we hit max file size.
     */
    private static final String OVRFLW_STRING = "_ovrflw";

    /** whether we're on windows or not 
     * Remeber that in Unix systems, the "file separator character" is "/", 
     * but it is "\\" in Windows systems! 
     */
    private static final boolean ON_WINDOWS = (File.separatorChar == '\\');

    /** the length of the end-of-line string */
    private static final int EOLN_LENGTH = ON_WINDOWS ? 2 : 1;

    /** The current file writer. */
    private PrintWriter m_currentWriter;
    
    /** physical main log file path. */
    private String m_logPath;
    
    /** physical overflow log file path. */
    private String m_ovrflwLogPath;

    /** physical main log file. */
    private File m_logFile;

    /** physical overflow log file. */
    private File m_ovrflwLogFile;
    
    /** the current logical file. */
    private File m_crntLogFile;

    /** whether the current logical file is the overflow file */
    private boolean m_crntOvrflw;

    /** total size of contents in log file. */
    private long m_totalLength;
    
    /** reference to maximum size of log files */
    private long m_maxLength;

    //
    //  Testing main method.
    //

    /**
     * Constructs a <code>RolloverLogger</code> object and writes
     * a little of text to it (when the log file limit get hit).
     *
     * @param argv Vector of arguments. // ignored
     */
    public static void main(String[] argv) throws Exception 
    {
        // With a 10000 limit and 7000 short lines, this main method rolls the files over several
        // times.
        RolloverLogger logger = new RolloverLogger("c:/sonic/test/trace.txt", 10000);
        for (int i = 0; i < 7000; i++) {
            System.out.println("print "+i);
            Exception e1 = new Exception("Cause "+i);
            Exception e2 = new Exception(e1);
            logger.trace("xxxxxxxxx "+i, true);
        }
    }

    //
    // Constructors
    //
    /**
     * Constructs a  rollover logger.
     *
     * @param logPath The path of the log file.
     * @param maxLength The max length of log file.
     */
    RolloverLogger(String logPath, long maxLength) throws IOException 
    {
        // A maxLength of -1 disables both the overflow switch and the rollover.
        m_maxLength    = maxLength;
        m_logPath      = logPath;
        m_ovrflwLogPath   = getOvrflwName(logPath);
        m_logFile      = new File(m_logPath);
        m_ovrflwLogFile   = new File(m_ovrflwLogPath);

        // Check to see if the original file is gone, but the
        // overflow file is still around (because of a crash).
        if (!m_logFile.exists() && m_ovrflwLogFile.exists()) 
        {
            // After a crash only the overflow file may remain, so it becomes the main file again.
            // The rename result is not checked here.
            m_ovrflwLogFile.renameTo(m_logFile);
        }

        // Get existing length.
        if (m_logFile.exists()) 
        {
            // The limit counts both files, so a size reached before a restart still counts toward
            // the limit.
            m_totalLength = m_logFile.length();
        }
        if (m_ovrflwLogFile.exists()) 
        {
            m_totalLength += m_ovrflwLogFile.length();
        }

        // Which file do we append to?
        m_crntLogFile     = m_ovrflwLogFile.exists() ? m_ovrflwLogFile : m_logFile;
        // If an overflow file exists, appending continues there and the logger starts in overflow
        // mode.
        m_crntOvrflw      = (m_crntLogFile == m_ovrflwLogFile);

        openCurrent();
    }

    /**
     * getFilePath
     * 
     * @return String
     */
    public String getFilePath()
    {
        return m_logFile.getAbsolutePath();
    }
    
    /**
     * write
     * 
     * @param str String
     */
    public void write(String str) throws IOException
    {
        logMessageInternal(str, false);
    }

    /**
     * writeln
     * 
     * @param str String
     */
    public void writeln(String str) throws IOException
    {
        logMessageInternal(str, true);
    }

    /**
     * writeln
     */
    public void writeln() throws IOException
    {
        logMessageInternal("", true);
    }
    
    /**
     * trace message to log
     * 
     * @param message String
     * @param e Throwable
     * @param printTimestamp boolean
     */
    public void trace(String message, Throwable e, boolean printTimestamp) throws IOException
    {
        if (e!=null)
        {
            // The stack trace goes after a newline, and the whole text then gets a single
            // timestamp.
            message = appendThrowableToMessage(message, e);
        }
        logMessageInternal(createLogMessage(message, printTimestamp), true);
    }
    
    /**
     * trace message to log
     * 
     * @param message String
     * @param printTimestamp boolean
     */
    public void trace(String message, boolean printTimestamp) throws IOException
    {
        logMessageInternal(createLogMessage(message, printTimestamp), true);
    }

    /**
     * close file
     * 
     */
    public void close()
    {
        // Text written without a newline stays buffered until a later println or this close.
        m_currentWriter.close(); // flushes and closes writer
    }

    /**
     * formatTime
     * 
     * @param timeMillis
     * @return String
     */
    static String formatTime(long timeMillis)
    { 
        return SIMPLE_DATE_FORMAT.get().format(new Date(timeMillis));        
    }

    /**
     * Log internal. Switches to the overflow file or rolls over
     * before writing when the size limit would be exceeded.
     *
     * @param message The message to log.
     */
    private void logMessageInternal(String message, boolean newline)
    throws IOException 
    {

        // if not overflow, then start the overflow file once half of max would be exceeded

        if (m_crntOvrflw) 
        {
            // In overflow mode the test is against the full limit. With max 10000, the main file
            // fills to about 5000, the overflow fills until the total would pass 10000, and then a
            // rollover happens.
            if (m_maxLength!=-1 && ((m_totalLength + estimateBytes(message.length())) > m_maxLength)) 
            {
                rollover();
            }
        }
        else 
        {
            // The check runs before writing, so a single message larger than the remaining room is
            // still written in full.
            if (m_maxLength!=-1 && ((m_totalLength + estimateBytes(message.length())) > (m_maxLength/2))) 
            {
                startOverflow();
            }
        }

        // write data
        if (newline)
        {
            m_currentWriter.println(message);
        }
        else
        {
            m_currentWriter.print(message);
        }
        // Between switches the size is an estimate. The real size is read back from disk only in
        // startOverflow and rollover.
        m_totalLength += estimateBytes(message.length());
    }

    /**
     * estimate the number of bytes in the message
     * @param msgLength
     * @return int
     */
    private static int estimateBytes(int msgLength)
    {
        // Characters plus line end: a 10-character message counts as 12 on Windows ("\r\n") and 11
        // elsewhere. Multi-byte characters count as one.
        return msgLength + EOLN_LENGTH;
    }
    
    
    
    private void rollover()
    throws IOException 
    {

        // The writer is closed before the delete and rename, because an open handle can block both
        // on some platforms.
        m_currentWriter.close();

        // Delete the main log.
        m_logFile.delete();

        // Rename overflow to main.
        if (m_ovrflwLogFile.renameTo(m_logFile)==false) 
        {
            // At this point the main log has already been deleted.
            throw new IOException("Failed to rename '" + m_ovrflwLogPath + "' to '" + m_logPath + "'");
        }

        // The new main file is the former overflow. m_crntOvrflw stays true, so the next check
        // compares against the full limit.
        m_totalLength = m_logFile.length();
        // The overflow path no longer exists after the rename, so the append-mode writer creates
        // an empty file.
        m_crntLogFile = m_ovrflwLogFile; // starts the cycle again
        openCurrent();
    }

    /**
     * Start an overflow log.
     */
    private void startOverflow()
    throws IOException 
    {
        m_currentWriter.close(); // close current log.
        m_crntOvrflw = true; // overflow flag.
        // The overflow file does not exist yet, so the on-disk main length is the whole total.
        m_totalLength = m_logFile.length(); // update length.
        m_crntLogFile = m_ovrflwLogFile; 
        openCurrent(); // open the new current
    }

    
    /** open the current file (log or overflow) */
    private void openCurrent()
    throws IOException 
    {
        // Append mode keeps earlier content. Autoflush happens only on println, not on print.
        m_currentWriter = new PrintWriter(new BufferedWriter(new FileWriter(m_crntLogFile, true)), true);
    }

    
    /**
     * Returns the overflow filename. The overflow filename is simply
     * the given filename with <code>_ovrflw</code> before the extension
     * of the file name.
     *
     * @param name The path name to be used to derive the overflow filename.
     *
     * @return The name of the overflow log file.
     */
    private static String getOvrflwName(String name)
    {
        // For example, "logs/trace.txt" becomes "logs/trace_ovrflw.txt", and "trace" with no dot
        // becomes "trace_ovrflw". A dot in a directory name is no extension: "./logs/trace"
        // becomes "./logs/trace_ovrflw".
        int postfixIndex = name.lastIndexOf(".");
        if (postfixIndex == -1 || postfixIndex < Math.max(name.lastIndexOf('/'), name.lastIndexOf(File.separatorChar))) 
        {
            return name + OVRFLW_STRING;
        }
        String prefixString = name.substring(0, postfixIndex);
        return prefixString + OVRFLW_STRING + name.substring(postfixIndex);
    }
    //
    // Private methods
    //

    /**
     * Creates the message, including a timestamp string if required.
     * 
     * @param message
     * @param printTimestamp
     * @return log message
     */
    private String createLogMessage(String message, boolean printTimestamp)
    {
        StringBuffer timestampedMessage = new StringBuffer();
        if (printTimestamp)
        {
            timestampedMessage.append('[');
            synchronized( SIMPLE_DATE_FORMAT) {
                timestampedMessage.append(formatTime(System.currentTimeMillis()));
            }
            timestampedMessage.append("] ");
        }
        timestampedMessage.append(message);
        return timestampedMessage.toString();
    }
    

    /**
     * append throwable to message
     * @param message
     * @param t
     * @return finnal message
     */
    private String appendThrowableToMessage(String message, Throwable t)
    {
            // The bytes are decoded with the platform default charset, the same one the
            // PrintWriter used to encode them.
            StringBuffer buffer = new StringBuffer(message);
            buffer.append(NEWLINE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PrintWriter writer = new PrintWriter(out , true);
            printStackTrace(t , writer);
            byte[] data = out.toByteArray();
            buffer.append(new String(data)); 
            
            return buffer.toString();
    }


    private String printStackTrace(Throwable t, String messageIn)
    {
        StringBuffer buffer = new StringBuffer(messageIn);
        buffer.append(NEWLINE);
        
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintWriter writer = new PrintWriter(out , true);
        printStackTrace(t , writer);
        byte[] data = out.toByteArray();
        try {
            out.close();
        } catch (IOException io) {
            // silent exception
        }
        buffer.append(new String(data)); 
        return (buffer.toString());
    }

    /**
     * printStackTrace
     * 
     * @param t
     * @param writer
     */
    private void printStackTrace(Throwable t , PrintWriter writer)
    {
        // After the standard trace, only the first non-null cause is followed, from methods tried
        // in the order shown. getMethod sees only public no-argument methods. A missing or failing
        // method is skipped.
        t.printStackTrace(writer);
        Class tClass = t.getClass();
        try 
        {
            Method m = tClass.getMethod("getTargetException" , EMPTY_CLASS_ARRAY);
            Throwable cause = (Throwable)m.invoke(t , EMPTY_OBJECT_ARRAY);
            if (cause != null)
            {
                writer.println("Caused by...");
                printStackTrace(cause, writer);
                return;
            }
        } 
        catch (NoSuchMethodException nsme) { }
        catch (IllegalAccessException iae) { }
        catch (InvocationTargetException ite) { }
        
        try 
        {
            Method m = tClass.getMethod("getTargetError" , EMPTY_CLASS_ARRAY);
            Throwable cause = (Throwable)m.invoke(t , EMPTY_OBJECT_ARRAY);
            if (cause != null)
            {
                writer.println("Caused by...");
                printStackTrace(cause, writer);
                return;
            }
        } 
        catch (NoSuchMethodException nsme) { }
        catch (IllegalAccessException iae) { }
        catch (InvocationTargetException ite) { }

        try 
        {
            Method m = tClass.getMethod("getLinkedException" , EMPTY_CLASS_ARRAY);
            Throwable cause = (Throwable)m.invoke(t , EMPTY_OBJECT_ARRAY);
            if (cause != null)
            {
                writer.println("Caused by...");
                printStackTrace(cause, writer);
                return;
            }
        } 
        catch (NoSuchMethodException nsme) { }
        catch (IllegalAccessException iae) { }
        catch (InvocationTargetException ite) { }

        // getActualException is not followed for MFProxyRuntimeException/MFProxyException
        if ( (tClass.getName().indexOf("MFProxyRuntimeException") == -1) &&
             (tClass.getName().indexOf("MFProxyException") == -1)  )
        {
            // This is a substring match on the class name, so any class whose name contains either
            // string is excluded.
            try 
            {
                Method m = tClass.getMethod("getActualException" , EMPTY_CLASS_ARRAY);
                Throwable cause = (Throwable)m.invoke(t , EMPTY_OBJECT_ARRAY);
                if (cause == null)
                {
                    return;
                }
                writer.println("Caused by...");
                printStackTrace(cause, writer);
            } 
            catch (NoSuchMethodException nsme) { }
            catch (IllegalAccessException iae) { }
            catch (InvocationTargetException ite) { }
        }
    }
}
