package progress.message.zclient;

/**
 * A session of a connection, with its message handler.
 */
public class Session
{
    public Connection getConnection()
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
