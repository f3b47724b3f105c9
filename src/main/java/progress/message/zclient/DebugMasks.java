package progress.message.zclient;

/**
 * Named bits of a debug mask.
 */
public class DebugMasks
{
    /** Basic tracing; set whenever any bit is. */
    public static final int BASIC = 0x01;

    /**
     * Adds the basic bit to any non-zero mask.
     */
    public static int adjustFlags(int flags)
    {
        return flags == 0 ? 0 : (flags | BASIC);
    }
}
