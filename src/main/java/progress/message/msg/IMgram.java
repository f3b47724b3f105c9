package progress.message.msg;

/**
 * An in-band control message.
 */
public interface IMgram
{
}
