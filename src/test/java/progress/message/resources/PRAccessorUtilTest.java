/*
 * Checks that a lookup falls back to the key itself when the key is missing from a bundle or no
 * bundle is given, and that an unknown bundle name gives null.
 */
package progress.message.resources;

import static org.junit.Assert.*;

import org.junit.Test;

public class PRAccessorUtilTest
{
    @Test
    public void missingKeyOrBundleGivesTheKey()
    {
        ProgressResources net = PRAccessorUtil.getResource("progress.message.net.prResources");
        assertEquals("NO_SUCH_KEY", PRAccessorUtil.getString("NO_SUCH_KEY", net));
        assertNull(PRAccessorUtil.getResource("progress.message.nosuch.prResources"));
        assertEquals("STR006", PRAccessorUtil.getString("STR006", null));
    }
}
