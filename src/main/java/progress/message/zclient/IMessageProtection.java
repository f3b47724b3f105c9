package progress.message.zclient;

/**
 * Encrypts (or otherwise protects) the bytes of a message as they are written.
 */
public interface IMessageProtection
{
}
