/*
 * Checks per-package SysConfig flags and their copy into PackageConfig, how SysTrace filters and
 * formats lines by level, and how trace levels and config values are read from Properties.
 */
package com.bradetec.blackbird.sys;

import static org.junit.Assert.*;

import java.util.Properties;

import org.junit.Test;

import progress.message.util.TestUtil;

public class SysConfigTest
{
    @Test
    public void flagsArePerPackageAndCopiedAtCreate()
    {
        String pkg = "test.sysconfig.a";
        SysConfig.setChecked(pkg, true);
        SysConfig.setTraceLevel(pkg, SysConfig.TRACE_LEVEL_INFO);
        SysConfig.PackageConfig config = SysConfig.PackageConfig.create(pkg);
        // create copied the values, so this later change does not reach config.
        SysConfig.setChecked(pkg, false);
        assertTrue(config.checked);
        assertEquals(SysConfig.TRACE_LEVEL_INFO, config.traceLevel);

        SysConfig.PackageConfig other = SysConfig.PackageConfig.create("test.sysconfig.b");
        // A package never set gets the defaults: unchecked, unthreaded, WARN and no test mode.
        assertFalse(other.checked);
        assertFalse(other.threaded);
        assertEquals(SysConfig.TRACE_LEVEL_WARN, other.traceLevel);
        assertEquals(SysConfig.TESTMODE_NONE, other.testMode);

        SysConfig.setDebug(pkg, true);
        assertTrue(SysConfig.getDebug(pkg));
        SysConfig.setDebug(pkg, false);
        // Turning debug off returns the trace level to TRACE_LEVEL_DEFAULT, replacing the INFO set
        // above.
        assertEquals(SysConfig.TRACE_LEVEL_DEFAULT, SysConfig.getTraceLevel(pkg));
        assertThrows(IllegalArgumentException.class, () -> SysConfig.setTestMode(null, 1));
    }

    @Test
    public void traceFiltersByLevel()
    {
        String text = TestUtil.capture(() -> {
            SysTrace st = SysTrace.create(SysConfig.TRACE_LEVEL_WARN);
            st.updatePrefix("p");
            // At WARN, an ERROR line prints as "[p] (error) shown". outln without a level and
            // debugln print nothing.
            st.outln("shown", SysConfig.TRACE_LEVEL_ERROR);
            st.outln("hidden");
            st.debugln("hidden too");
            st.updateLevel(SysConfig.TRACE_LEVEL_NONE);
            // ALWAYS prints even at NONE. out adds no newline, so the text ends with it.
            st.out("always", SysConfig.TRACE_LEVEL_ALWAYS);
        })[0];
        assertTrue(text, text.contains("[p] (error) shown\n"));
        assertTrue(text, text.endsWith("[p] (always) always"));
        assertFalse(text, text.contains("hidden"));
    }

    @Test
    public void levelsFromProperties()
    {
        Properties props = new Properties();
        props.setProperty("lvl", " 9 ");
        props.setProperty("odd", "5");
        props.setProperty("bad", "x");
        assertEquals(SysConfig.TRACE_LEVEL_DEBUG, SysTrace.getLevelFromProperty(props, "lvl"));
        // 5 is not a level value, so the default comes back, as it does for an unset key.
        assertEquals(SysConfig.TRACE_LEVEL_DEFAULT, SysTrace.getLevelFromProperty(props, "odd"));
        assertEquals(SysConfig.TRACE_LEVEL_DEFAULT, SysTrace.getLevelFromProperty(props, "unset"));
        assertEquals(2.5, SysConfig.getConfigValue(props, "bad", 2.5), 0);
        assertEquals("9", SysConfig.getConfigValue(props, "lvl", "d"));

        // Unlike "odd", a non-number throws instead of falling back to the default.
        assertThrows(NumberFormatException.class, () -> SysTrace.getLevelFromProperty(props, "bad"));
        assertThrows(IllegalArgumentException.class, () -> SysTrace.create(props, "lvl").updateLevel(10));
    }
}
