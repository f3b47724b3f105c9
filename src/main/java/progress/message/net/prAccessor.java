/*
 * Looks up progress.message.net message texts by key through PRAccessorUtil.
 */
package progress.message.net;

import progress.message.resources.PRAccessorUtil;
import progress.message.resources.ProgressResources;

/**
 * Texts of this package, from its prResources bundle.
 */
public class prAccessor
{
    /**
     * Loaded once at class initialization, and every getString call reads this same bundle.
     */
    private static ProgressResources s_bundle = PRAccessorUtil.getResource("progress.message.net.prResources");

    public static String getString(String key)
    {
        return PRAccessorUtil.getString(key, s_bundle);
    }
}
