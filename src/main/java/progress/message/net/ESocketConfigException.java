package progress.message.net;

import java.io.IOException;

/**
 * A socket type or factory that cannot be had.
 */
public class ESocketConfigException extends IOException
{
    public ESocketConfigException(String msg)
    {
        super(msg);
    }
}
