/*
 * Writes a 41-byte message through PluggableSecureOutputStream in three pieces under
 * AES/CBC/PKCS5Padding, checks how many cipher bytes reach the wire after each step, then decrypts
 * the result back.
 */
package com.bradetec.security.pcs;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class PluggableSecureOutputStreamTest
{
    private static Cipher cipher(int mode) throws Exception
    {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec("0123456789abcdef".getBytes("US-ASCII"), "AES"), new IvParameterSpec(new byte[16]));
        return c;
    }

    @Test
    public void writtenBytesDecryptToTheInputOnceDoFinalWritesTheTail() throws Exception
    {
        byte[] input = "a message of forty-one bytes, in pieces.!".getBytes("US-ASCII");
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        PluggableSecureOutputStream out = new PluggableSecureOutputStream(wire, new PluggableMessageProtection(cipher(Cipher.ENCRYPT_MODE)));
        out.write(input[0]);
        out.write(input, 1, 9);
        // Ten bytes are less than one 16-byte block, so nothing is written yet.
        assertEquals(0, wire.size());
        byte[] rest = new byte[input.length - 10];
        System.arraycopy(input, 10, rest, 0, rest.length);
        out.write(rest);
        // The 41 bytes written so far make two full blocks, 32 bytes; the last 9 bytes wait.
        assertEquals(32, wire.size());
        out.doFinal();
        // doFinal pads the remaining 9 bytes into a third block, bringing the total to 48.
        assertEquals(48, wire.size());
        out.close();
        assertArrayEquals(input, cipher(Cipher.DECRYPT_MODE).doFinal(wire.toByteArray()));
    }
}
