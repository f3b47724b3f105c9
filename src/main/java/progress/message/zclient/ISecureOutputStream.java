package progress.message.zclient;

/**
 * An output stream that protects what is written through an IMessageProtection.
 */
public interface ISecureOutputStream
{
}
