package progress.message.zclient;

public class SubjectUtil
{
    /**
     * Hash of the characters s[off, off + len).
     */
    public static int computeSCode(String s, int off, int len)
    {
        int h = 0;
        for (int i = off; i < off + len; i++)
            h = 31 * h + s.charAt(i);
        return h;
    }
}
