package progress.message.net;

import java.io.InterruptedIOException;

/**
 * A socket connect that did not finish within its timeout.
 */
public class ESocketConnectTimeout extends InterruptedIOException
{
    public ESocketConnectTimeout(String msg)
    {
        super(msg);
    }
}
