package progress.message.strm.util;

import java.io.IOException;
import java.io.InputStream;

import progress.message.net.ISocket;
import progress.message.strm.IStreamSegment;
import progress.message.util.EAssertFailure;

/**
 * Mirrors BufferedStrmOutputStream: a buffered stream that reads the underlying stream as it is
 * until converted to segments, from then on it hands out the bytes of each segment in turn.
 * Bytes read ahead into the buffer before a conversion are read first after it.
 */
public class BufferedStrmInputStream extends InputStream {
    /**
     * The underlying input stream.
     */
    private InputStream m_is;

    /**
     * Bytes read ahead from m_is; m_buf[m_pos] through m_buf[m_count-1] are not yet used.
     */
    private byte m_buf[];
    private int m_pos;
    private int m_count;

    /**
     * When the stream is segmented, this holds the StreamSegment for that stream.
     */
    private IStreamSegment m_streamSegment;

    private boolean m_isSegmented;

    /**
     * The bytes of the current segment, and the position of the next one to hand out.
     */
    private byte m_seg[];
    private int m_segPos;

    /**
     * The buffered bytes of m_is, as the segments are read from them.
     */
    private InputStream m_raw = new InputStream() {
        public int read() throws IOException {
            if (m_pos >= m_count && fill() < 0)
                return -1;
            return m_buf[m_pos++] & 0xFF;
        }

        public int read(byte b[], int off, int len) throws IOException {
            return readRaw(b, off, len);
        }
    };

    public BufferedStrmInputStream(InputStream is, int bufSize) {
        m_is = is;
        m_buf = new byte[bufSize];
    }

    public synchronized void convertToSegmentedStream(IStreamSegment seg) {
        m_streamSegment = seg;
        m_seg = null;
        m_isSegmented = true;
    }

    /**
     * Convert this not yet segmented stream to an unsegmented stream. When no bytes are waiting
     * in the buffer, the socket's own input stream is returned; otherwise this object is returned
     * unchanged, so that those bytes are still read first.
     */
    public synchronized InputStream convertToUnsegmentedStream(ISocket socket, int maxBufSize, int minBufSize,
                                                               int initialBufSize) throws IOException {
        if (m_isSegmented)
            throw new EAssertFailure("Can't convert segmented stream to unsegmented");
        if (m_pos < m_count)
            return this;
        return socket.getInputStream(maxBufSize, minBufSize, initialBufSize);
    }

    /**
     * 0 means not segmented.
     */
    public synchronized byte getStreamVersion() {
        return m_isSegmented ? m_streamSegment.getVersion() : 0;
    }

    public synchronized int read() throws IOException {
        if (!m_isSegmented)
            return m_raw.read();
        if (!nextSegment())
            return -1;
        return m_seg[m_segPos++] & 0xFF;
    }

    public synchronized int read(byte b[], int off, int len) throws IOException {
        if (len == 0)
            return 0;
        if (!m_isSegmented)
            return readRaw(b, off, len);
        if (!nextSegment())
            return -1;
        int n = Math.min(len, m_seg.length - m_segPos);
        System.arraycopy(m_seg, m_segPos, b, off, n);
        m_segPos += n;
        return n;
    }

    /**
     * Makes sure the current segment has bytes left, reading segments (skipping empty ones) as
     * needed. False at the end of the stream.
     */
    private boolean nextSegment() throws IOException {
        while (m_seg == null || m_segPos >= m_seg.length) {
            m_seg = m_streamSegment.readSegment(m_raw);
            m_segPos = 0;
            if (m_seg == null)
                return false;
        }
        return true;
    }

    private int readRaw(byte b[], int off, int len) throws IOException {
        if (len == 0)
            return 0;
        if (m_pos >= m_count) {
            // Large reads bypass the empty buffer.
            if (len >= m_buf.length)
                return m_is.read(b, off, len);
            if (fill() < 0)
                return -1;
        }
        int n = Math.min(len, m_count - m_pos);
        System.arraycopy(m_buf, m_pos, b, off, n);
        m_pos += n;
        return n;
    }

    private int fill() throws IOException {
        m_pos = 0;
        m_count = 0;
        int n = m_is.read(m_buf, 0, m_buf.length);
        if (n > 0)
            m_count = n;
        return n;
    }
}
