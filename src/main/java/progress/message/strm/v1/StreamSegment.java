/*
 * Frames bytes into version 1 segments and reads them back. Each segment is a four-byte big-endian
 * length and the data, followed by the data's CRC32 as four big-endian bytes when the CRC type is
 * 1. The type is fixed per instance from its flags, so writer and reader must use the same one.
 */
package progress.message.strm.v1;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.CRC32;

import progress.message.strm.IStreamSegment;
import progress.message.strm.StrmCommon;
import progress.message.strm.util.CRCInputStream;

/**
 * Version 1 segments: an int length, the bytes and, for CRC type 1, their CRC32.
 */
public class StreamSegment implements IStreamSegment {
    private int m_crcType;

    public StreamSegment(byte flags) {
        // Only the low two bits count, so flags 0x05 gives type 1 and segments carry a CRC.
        m_crcType = StrmCommon.getCRCType(flags);
    }

    public byte getVersion() {
        return 1;
    }

    /**
     * The whole segment goes to the stream in one write.
     */
    public void writeSegment(OutputStream out, byte[] b, int off, int len) throws IOException {
        // For len 3 with a CRC, the segment is 4 + 3 + 4 = 11 bytes, starting with the length
        // bytes 00 00 00 03.
        byte[] seg = new byte[4 + len + (m_crcType == 1 ? 4 : 0)];
        putInt(seg, 0, len);
        System.arraycopy(b, off, seg, 4, len);
        if (m_crcType == 1) {
            CRC32 crc = new CRC32();
            crc.update(b, off, len);
            putInt(seg, 4 + len, (int) crc.getValue());
        }
        out.write(seg);
    }

    /**
     * Returns null when the stream ends where a segment would start.
     */
    public byte[] readSegment(InputStream in) throws IOException {
        CRCInputStream cin = new CRCInputStream(in, new CRC32(), false);
        byte[] head = new byte[4];
        // The first byte is read alone so that a clean end gives null, while an end later in the
        // header throws EOFException.
        int n = cin.read();
        if (n < 0)
            return null;
        head[0] = (byte) n;
        readFully(cin, head, 1, 3);
        int len = getInt(head);
        if (len < 0)
            throw new IOException("Invalid stream segment length " + len);
        byte[] data = new byte[len];
        // Checking is on only while the data is read, which matches writeSegment, whose CRC covers
        // the data bytes alone.
        cin.setChecked(m_crcType == 1);
        readFully(cin, data, 0, len);
        if (m_crcType == 1) {
            cin.setChecked(false);
            readFully(cin, head, 0, 4);
            // The cast keeps the checksum's low 32 bits, the same bits writeSegment stored.
            int crc = (int) cin.getChecksum().getValue();
            if (getInt(head) != crc)
                throw new IOException("Stream segment CRC mismatch: read " + Integer.toHexString(getInt(head)) +
                                      ", computed " + Integer.toHexString(crc));
        }
        return data;
    }

    private static void readFully(InputStream in, byte[] b, int off, int len) throws IOException {
        // read may return fewer bytes than asked, so this loops, and len 0 returns at once for
        // empty segments.
        while (len > 0) {
            int n = in.read(b, off, len);
            if (n < 0)
                throw new EOFException("End of stream inside a stream segment");
            off += n;
            len -= n;
        }
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }

    private static int getInt(byte[] b) {
        // Masking with 0xFF stops sign extension, so byte 0x80 adds 128, not -128.
        return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
    }
}
