package progress.message.strm;

public class StrmCommon {
    /**
     * The CRC type of stream flags: 0 none, 1 CRC32.
     */
    public static int getCRCType(byte flags) {
        return flags & 0x03;
    }
}
