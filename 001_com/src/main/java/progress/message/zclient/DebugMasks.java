package progress.message.zclient;

/**
 * Named bits of a debug mask.
 */
public class DebugMasks
{
    public static final int BASIC = 0x01;
    public static final int STREAM_DETAIL = 0x40;

    public static int adjustFlags(int flags)
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
