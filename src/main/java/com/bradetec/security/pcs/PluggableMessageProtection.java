/*
 * Adapts a javax.crypto Cipher that the caller has initialised to IMessageProtection. update hands
 * each chunk straight to the cipher, and doFinal finishes it, wrapping cipher errors in
 * IOException.
 */
package com.bradetec.security.pcs;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

import progress.message.zclient.IMessageProtection;

/**
 * Message protection through a javax.crypto Cipher that the caller has initialised.
 */
public class PluggableMessageProtection implements IMessageProtection
{
    private Cipher m_cipher;

    public PluggableMessageProtection(Cipher cipher)
    {
        m_cipher = cipher;
    }

    public byte[] update(byte[] b, int off, int len)
    {
        // Cipher.update may return null when the input so far does not yet fill a block.
        return m_cipher.update(b, off, len);
    }

    public byte[] doFinal() throws IOException
    {
        try
        {
            return m_cipher.doFinal();
        }
        catch (GeneralSecurityException e)
        {
            throw new IOException(e.toString(), e);
        }
    }
}
