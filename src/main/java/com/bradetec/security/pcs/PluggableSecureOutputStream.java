package com.bradetec.security.pcs;

import java.io.IOException;
import java.io.OutputStream;

import progress.message.zclient.IMessageProtection;
import progress.message.zclient.ISecureOutputStream;

/**
 * Output stream that passes every write through the message protection and forwards whatever bytes
 * it returns to the wrapped stream.
 */
public final class PluggableSecureOutputStream extends OutputStream implements ISecureOutputStream
{
	private PluggableMessageProtection	m_mp;
	private OutputStream				m_os;
	private byte[]						m_key = null;

	public PluggableSecureOutputStream() {

	}

	public PluggableSecureOutputStream(OutputStream os, IMessageProtection mp) {

		initSecureOutputStream(os, mp, null);
	}

	/**
	* Finish the protection and write any remaining output to the underlying stream.
	*/
	public void doFinal() throws IOException {
		// Bytes the protection still holds are written only here. close does not call this, so
		// doFinal must come before close or those bytes never reach the stream.
		byte remaining[] = m_mp.doFinal();

		if (remaining != null) {
			m_os.write(remaining);
		}
	}

	public IMessageProtection getMessageProtection() {
		return m_mp;
	}

	public OutputStream getOutputStream() {
		// Returns this stream, not the wrapped one, so writes through it stay protected.
		return this;
	}

	/**
	* Initialize this stream.
	*/
	public void initSecureOutputStream(OutputStream os, IMessageProtection mp, byte[] buf) {
		m_os = os;
		// mp must be a PluggableMessageProtection; any other implementation throws
		// ClassCastException here.
		m_mp = (PluggableMessageProtection)mp;
	}

	/**
	* allow the user to set key explicitly so that it is clear what key is being used
	*/
	public void setMessageKey(byte[] key)
	{
		m_key = key;
	}

	/**
	* allow the user to clear the message key which will make it use the session key.
	*/
	public void useSessionKey()
	{
		if (m_key != null)
		{
			m_key = null;
		}
	}

	public void close() throws IOException {

		flush();

		//
		// Shutdown stream...
		//
		m_os.close();
	}

	/**
	* Flushes the underlying stream
	*/
	public void flush() throws IOException
	{
		m_os.flush();
	}

	public synchronized void write(byte[] b, int off, int len) throws IOException
	{
		// update may return null while it holds input back; nothing is written then.
		byte[] buf = m_mp.update(b, off, len);

		if (buf != null) {
			m_os.write(buf);
		}
	}

	/**
	* Writes the whole array
	*/
	public synchronized void write(byte[] b) throws IOException
	{
		write(b, 0, b.length);
	}

	/**
	* Writes a single byte
	*/
	public synchronized void write(int b) throws IOException
	{
		byte[] buf = new byte[1];
		// Only the low 8 bits of b are kept, and the byte takes the same protected path as arrays.
		buf[0] = (byte)b;
		write(buf, 0, 1);
	}
}
