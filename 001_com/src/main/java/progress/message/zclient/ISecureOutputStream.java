package progress.message.zclient;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that protects what is written through an IMessageProtection.
 */
public interface ISecureOutputStream
{
    void doFinal() throws IOException;

    IMessageProtection getMessageProtection();

    OutputStream getOutputStream();

    void initSecureOutputStream(OutputStream os, IMessageProtection mp, byte[] buf);

    void setMessageKey(byte[] key);

    void useSessionKey();
}
