package com.bradetec.sdf;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Helpers for writing diagnostics output.
 */
public class WriterUtil implements IDiagnosticsConstants
{
    private static final String DEFAULT_TITLE= "State dump";

    /**
     * Writes back the instruction text "subsystem operation name=value ..."; a parameter given
     * without a value is written as its name alone. Names are sorted so the text is stable.
     */
    public static String rebuildInstruction(IDiagnosticsProvider provider, String operation, HashMap parameters)
    {
        StringBuffer buffer= new StringBuffer();
        buffer.append(provider.getSubsystemName()).append(' ').append(operation);
        Iterator iter= new TreeMap(parameters).entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry= (Map.Entry) iter.next();
            buffer.append(' ').append(entry.getKey());
            String value= (String) entry.getValue();
            if (value != null && value.length() > 0) {
                buffer.append('=').append(value);
            }
        }
        return buffer.toString();
    }

    /**
     * Opens the frame of a state dump: a title line, the time and the instruction that asked for it.
     */
    public static void writeHeader(IStateWriter writer, String instruction, String title) throws IOException
    {
        writer.writeln("==== " + (title == null ? DEFAULT_TITLE : title) + " ====");
        writer.writeln("Time: " + new Date());
        writer.writeln("Instruction: " + instruction);
        writer.writeln();
    }

    /**
     * Closes the frame that writeHeader opened; it starts on a new line.
     */
    public static void writeFooter(IStateWriter writer, String title) throws IOException
    {
        writer.writeln();
        writer.writeln("==== End of " + (title == null ? DEFAULT_TITLE : title) + " ====");
    }

    public static String getExceptionAsString(Throwable t)
    {
        StringWriter text= new StringWriter();
        PrintWriter writer= new PrintWriter(text);
        t.printStackTrace(writer);
        writer.flush();
        return text.toString();
    }
}
