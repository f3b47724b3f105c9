package progress.message.strm.util;

import com.bradetec.blackbird.evs.nio.nwlink.strm.EvsOutputStream;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import progress.message.net.ISocket;
import progress.message.strm.IStreamSegment;
import progress.message.util.DebugState;
import progress.message.util.EAssertFailure;
import progress.message.zclient.DebugObject;

/**
 * Buffered output stream that writes either directly through a
 * BufferedOutputStream (unsegmented) or, once converted, as stream
 * segments to the underlying output stream.
 */
public class BufferedStrmOutputStream extends OutputStream {
    /**
     * The default buffer size.
    */
    private static final int DEFAULT_BUFFER_SIZE = 8192;

    /**
     * Cached value of Debug flag; for fast out.
     */
    private boolean DEBUG;

    /**
     * Set from debug flag bit 0x40, and only when global debugging is on.
     */
    private boolean DEBUG1;

    private DebugObject m_debugObj;

    /**
     * Carries all unsegmented writes. After an EVS conversion it becomes the socket's own stream.
     */
    private OutputStream m_bos;
    private int m_initialBufSize;

    private byte m_buf[];

    /**
     * The number of valid bytes in the buffer. This value is always
     * in the range <tt>0</tt> through <tt>m_buf.length</tt>; elements
     * <tt>m_buf[0]</tt> through <tt>m_buf[m_count-1]</tt> contain valid
     * byte data.
     */
    private int m_count;

    /**
     * The underlying output stream that segments are written to.
     */
    private OutputStream m_baseOutputStream;

    /**
     * When the stream is segmented, this holds the StreamSegment for that stream.
     */
    private IStreamSegment m_streamSegment;

    /**
     * Whether the stream has been converted to a segmented stream.
     */
    private boolean m_isSegmented;

    public BufferedStrmOutputStream(OutputStream os) {
        this(os, DEFAULT_BUFFER_SIZE);
    }

    public BufferedStrmOutputStream(OutputStream os, int bufSize) {
        m_baseOutputStream = os;
        m_bos = new BufferedOutputStream(os, bufSize);
        // The same size is reused for the segment buffer allocated at conversion.
        m_initialBufSize = bufSize;
        if (DebugState.GLOBAL_DEBUG_ON) {
            m_debugObj = new DebugObject("BufferedStrmOutputStream ");
            DEBUG = m_debugObj.getDebug();
            DEBUG1 = (m_debugObj.debugFlags & 0x40) > 0;
        }
        if (DEBUG1)
            debug("Created; bufsize= " + bufSize);
    }

    public synchronized void convertToSegmentedStream(
        IStreamSegment seg) throws IOException {
        if (DEBUG1)
            debug("convertToSegmentedStream called;");

        // Bytes written before the conversion go out ahead of the first segment.
        m_bos.flush();

        // The segment buffer exists only from here on. Segmented code paths rely on m_isSegmented
        // being set together with it.
        m_buf = new byte[ m_initialBufSize ];
        m_count = 0;

        m_streamSegment = seg;
        m_isSegmented = true;
    }

    /**
     * Convert this not yet segmented stream to an unsegmented stream. If the
     * underlying stream is an EvsOutputStream, the buffered data is flushed and
     * the socket's own output stream is returned; otherwise this object is
     * returned unchanged.
     *
     * @param socket The socket for which this is the output stream
     * @param maxBufSize the max allowable buffer size to use
     * @param minBufSize the min allowable buffer size to use
     * @param initialBufSize the initial buffer size to use
     * @return OutputStream The actual stream that should be used
     * @throws IOException If there is a problem flushing or creating the stream
     */
    public synchronized OutputStream convertToUnsegmentedStream(ISocket socket,
            int maxBufSize, int minBufSize, int initialBufSize) throws IOException {
        if (DEBUG1)
            debug("convertToSegmentedStream called;");

        if (m_isSegmented)
            throw new EAssertFailure(
                "Can't convert segmented stream to unsegmented");

        // Bytes buffered so far are flushed first so they reach the socket ahead of anything
        // written through the new stream. For any other base stream, this object stays in use.
        if ( m_baseOutputStream instanceof EvsOutputStream ) {
            if (DEBUG1)
                debug("Converting to buffered evs output stream");
            m_bos.flush();
            m_bos = socket.getOutputStream( maxBufSize, minBufSize, initialBufSize );
            m_baseOutputStream = m_bos;
            return m_bos;
        }
        else
            return this;
    }

    /**
     * 0 means not segmented.
     */
    public synchronized byte getStreamVersion() {
        if (m_isSegmented)
            return m_streamSegment.getVersion();
        else
            return 0;
    }

    /**
     * A second segmented close returns early because m_buf is already null. Flush errors are
     * swallowed so the base stream is still closed.
     */
    public void close() throws IOException {
        if (!m_isSegmented) {
            m_bos.close();
            return;
        }
        if ( m_buf == null )
            return;
        try {
            flush();
        } catch (IOException ex) {
        }

      m_baseOutputStream.close();
      try {
        m_bos.close();
      }
      catch (IOException ex) {  };  // errors on close are ignored
      m_buf = null;
    }

    public synchronized void flush() throws IOException {
        if (!m_isSegmented) {
            m_bos.flush();
            return;
        }
        writeBuffer();
        m_baseOutputStream.flush();
    }

    public void write(byte b[]) throws IOException {
        if (!m_isSegmented) {
            m_bos.write(b);
            return;
        }
        write(b, 0, b.length);
    }

    public synchronized void write(byte b[], int off, int len) throws IOException {
        if (!m_isSegmented) {
            m_bos.write(b, off, len);
            return;
        }
        // Pending buffered bytes go out before the large write, which keeps the byte order.
        if (len >= m_buf.length) {
            /* If the request length exceeds the size of the output buffer,
               flush the output buffer and then write the data directly.
           In this way buffered streams will cascade harmlessly. */
            writeBuffer();
            writeToUnderlyingStream(b, off, len);
            return;
        }
        // The earlier branch ensures len is smaller than the buffer, so the copy fits once the
        // buffer has been emptied.
        if (len > m_buf.length - m_count)
            writeBuffer();

        System.arraycopy(b, off, m_buf, m_count, len);
        m_count += len;
    }

    public synchronized void write(int b) throws IOException {
        if (!m_isSegmented) {
            m_bos.write(b);
            return;
        }
        if (m_count >= m_buf.length)
            writeBuffer();

        // Only the low 8 bits of b are kept.
        m_buf[m_count++] = (byte)( b & 0xFF );
    }

    /**
     * Writes any bytes held in the internal buffer of the segmented stream
     * to the underlying stream.
     */
    private void writeBuffer() throws IOException {
        // An empty buffer produces no segment.
        if (m_count > 0) {
            writeToUnderlyingStream(m_buf, 0, m_count);
            m_count = 0;
        }
     }

    /**
     * Writes the data to the underlying stream as segments.
     */
    private void writeToUnderlyingStream(byte b[], int off, int len) throws IOException
    {
        writeToSegmentedStream(b, off, len);
    }

    // Writes the data as segments no larger than the buffer size or 32768 bytes.
    private void writeToSegmentedStream(byte b[], int off, int len) throws IOException {
        // For example, a 20000-byte write with an 8192-byte buffer goes out as segments of 8192,
        // 8192 and 3616 bytes. A 65536-byte buffer caps each segment at 32768.
        int maxWriteSize = Math.min(m_buf.length, 32768);

        while (len > 0) {
            int thisWrite = (maxWriteSize < len) ? maxWriteSize : len;
            m_streamSegment.writeSegment(m_baseOutputStream, b, off, thisWrite);
            off += thisWrite;
            len -= thisWrite;
        }
    }

    private void debug(String s) {
        m_debugObj.debug(s);
    }

}
