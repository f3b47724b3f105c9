package progress.message.zclient;

/**
 * The socket of a connection and its streams.
 */
public class BaseConnection
{
}
