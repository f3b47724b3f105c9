/*
 * Checks how AbstractMFComponentTracing parses its "value=name" mask list, turns name lists into
 * masks, and answers updateTraceLevel and showTraceLevel requests through the reply buffer.
 */
package com.bradetec.sdf;

import static org.junit.Assert.*;

import java.util.HashMap;

import org.junit.Test;

public class AbstractMFComponentTracingTest
{
    /** A component as callers define one: a subsystem name and its mask names. */
    private static class Component extends AbstractMFComponentTracing
    {
        Component()
        {
            // "x=bad" (a non-numeric value) and "8" (no name) are dropped. Spaces in names become
            // underscores. 16 reuses the name verbose.
            super("test.component", "1=verbose,4=operation invoked,x=bad,8,16=verbose");
        }

        int mask()
        {
            return getCurrentMask().intValue();
        }
    }

    /**
     * Passes one parameter, or none when name is null, and returns the reply text.
     */
    private static String update(Component c, String name, String value)
    {
        HashMap<String, String> params = new HashMap<String, String>();
        if (name != null)
            params.put(name, value);
        StringBuffer reply = new StringBuffer();
        c.updateTraceLevel(null, params, reply);
        return reply.toString();
    }

    @Test
    public void maskNamesParsedAndAdded()
    {
        Component c = new Component();
        assertEquals("A comma separated list of mask names from the following list: 1=verbose,4=operation_invoked,16=verbose",
                     c.describeParameters("updateTraceLevel").get("stringTraceLevel"));
        StringBuffer reply = new StringBuffer();
        // verbose resolves to 16, the later entry with that name, so 16 + 4 = 20. nope is ignored
        // with a line in the reply.
        assertEquals(20, c.getIntegerMask("verbose,operation_invoked,nope", reply).intValue());
        assertEquals("'nope' is invalid - ignored" + IDiagnosticsConstants.NEWLINE, reply.toString());
    }

    @Test
    public void updateTraceLevelReplies()
    {
        Component c = new Component();
        assertEquals("Both stringTraceLevel and integerTraceLevel were not set; trace level is unchanged - no tracing",
                     update(c, null, null));
        assertEquals("The new trace level is: '4=operation_invoked'", update(c, "integerTraceLevel", "4"));
        // A bad integer is reported and the mask stays at 4.
        assertTrue(update(c, "integerTraceLevel", "four").startsWith("Bad value of integerTraceLevel: java.lang.NumberFormatException"));
        assertEquals(4, c.mask());
        // A list with no valid name still applies, clearing the mask to 0.
        assertEquals("'x' is invalid - ignored" + IDiagnosticsConstants.NEWLINE + "The new trace level is: no tracing",
                     update(c, "stringTraceLevel", "x"));
        assertEquals(0, c.mask());
        HashMap<String, String> both = new HashMap<String, String>();
        both.put("integerTraceLevel", "1");
        both.put("stringTraceLevel", "verbose");
        StringBuffer reply = new StringBuffer();
        c.updateTraceLevel(null, both, reply);
        // Both kinds of level together are refused.
        assertEquals("Cannot set both stringTraceLevel and integerTraceLevel", reply.toString());
        update(c, "stringTraceLevel", "verbose");
        StringBuffer shown = new StringBuffer();
        c.showTraceLevel(null, null, shown);
        // Setting verbose by name gives 16 here too.
        assertEquals("The trace level is: '16=verbose'", shown.toString());
    }
}
