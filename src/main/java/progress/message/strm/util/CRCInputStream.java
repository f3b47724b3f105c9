package progress.message.strm.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Checksum;

import progress.message.util.DebugState;
import progress.message.zclient.DebugObject;

/**
 * InputStream that updates a checksum with the bytes read while checking
 * is turned on.
 */
public class CRCInputStream extends FilterInputStream {

    /**
     * The checksum object belongs to the caller, and getChecksum returns that same object. The
     * inherited skip delegates to the wrapped stream, so skipped bytes never enter the checksum.
     */
    private Checksum m_cksum;
    private boolean m_doCheck;

    /** Create checksum calculating InputStream.
    */
    public CRCInputStream(InputStream in, Checksum cksum) {
        this(in, cksum, true);  // default start checking
    }

    public CRCInputStream(InputStream in, Checksum cksum, boolean doCheck) {
        super(in);
        m_cksum = cksum;
        m_doCheck = doCheck;
        if (DebugState.GLOBAL_DEBUG_ON) {
            m_debugObj = new DebugObject("CRCInputStream ");
            DEBUG = m_debugObj.getDebug();
        }
        if (DEBUG)
            debug("CRCInputStream created doCheck= " + doCheck);
    }

    /**
     * The change affects later reads only. Bytes read while checking is off are never added.
     */
    public void setChecked(boolean value) {
        if (DEBUG)
            debug("setChecked called: value= " + value +
            " Thread= " + Thread.currentThread());
        m_doCheck = value;
    }
    /** Get whether or not currently calculating checksum.
    */
    public boolean isChecked() {
        return m_doCheck;
    }

	 /**
     * Reads the next byte of data from the input stream. 
     * @return     the next byte of data, or <code>-1</code> if the end of the
     *             stream is reached.
     * @exception  IOException  if an I/O error occurs.
     * @see        java.io.FilterInputStream#in
     *
     */
    public int read() throws IOException {
        int b = in.read();
        // End of stream (-1) is not fed into the checksum.
        if (m_doCheck && (b != -1))
            m_cksum.update(b);
        return b;
    }

     /**
     * Reads up to <code>len</code> bytes of data from the input stream into
     * an array of bytes.
     *
     * <p>This method performs <code>in.read(b, off, len)</code>, updates
     * the checksum with the bytes read if checking is on, and returns the result.
     *
     * @param      b     the buffer into which the data is read.
     * @param      off   The start offset of the data
     * @param      len   The maximum number of bytes to read.
     * @return     the total number of bytes read into the buffer, or
     *             <code>-1</code> if there is no more data because the end of
     *             the stream has been reached.
     * @exception  IOException If an I/O error has occurred.
     * @see        java.io.FilterInputStream#in
     */
    public int read(byte[] b, int off, int len) throws IOException {
        // Only the bytes actually read are added, using the returned count. A zero-byte read adds
        // nothing.
        len = in.read(b, off, len);
        if (DEBUG) {
            debug("off= " + off + " len= " + len);
        }
        if (m_doCheck && (len != -1))
            m_cksum.update(b, off, len);
        return len;
    }

    public Checksum getChecksum() {
        return m_cksum;
    }

    private void debug(String str) {
        m_debugObj.debug(str);
    }

    private DebugObject m_debugObj;
    private boolean DEBUG;	// cached value of Debug flag;
}
