/*
 * Exercises StreamFactory switching an open sender and listener pair to a segmented format. Each
 * end makes the same setupSegmentedStream call after the plain bytes are through, and the returned
 * stream carries the rest. Byte-array tests pin the framing: 4 bytes per segment, plus 4 more when
 * flags is 1. The refused version and flag pairs must throw EAssertFailure and leave the stream at
 * version 0.
 */
package progress.message.strm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.Properties;

import org.junit.Test;

import progress.message.net.ProgressServerSocket;
import progress.message.net.ProgressSocket;
import progress.message.net.ProgressSocketFactory;
import progress.message.strm.util.BufferedStrmInputStream;
import progress.message.strm.util.BufferedStrmOutputStream;
import progress.message.util.EAssertFailure;

/**
 * Listener and sender streams over a tcp socket pair, switched to version 1 (with and without
 * CRC) and to version 0, and the segments' and versions' rules.
 */
public class StreamFactoryTest {
    /**
     * Writes "before", switches both ends to the version, writes 20000 bytes (several segments)
     * and reads it all back in order; returns the streams' class names after the switch.
     */
    private static String switchAndSend(int version, int flags) throws Exception {
        // The server socket binds port 0 on loopback, so a free port is picked; c connects to it
        // and accept returns the other end, so c and s are the two ends of one TCP connection.
        ProgressSocketFactory f = ProgressSocketFactory.getFactory(ProgressSocketFactory.TCP);
        ProgressServerSocket ss = f.createProgressServerSocket(null, 0, 5, InetAddress.getByName("127.0.0.1"), new Properties());
        ProgressSocket c = f.createProgressSocket(null, "127.0.0.1", ss.getLocalPort(), null, null, 0);
        ProgressSocket s = ss.accept();
        try {
            // Both ends use the same three sizes, which are passed again to the switch below.
            OutputStream os = StreamFactory.getSenderOutputStream(c, 8192, 1024, 4096, true);
            InputStream is = StreamFactory.getListenerInputStream(s, 8192, 1024, 4096, true);
            byte[] data = new byte[20000];
            for (int i = 0; i < data.length; i++)
                data[i] = (byte) (i * 7);
            os.write("before".getBytes());
            // The flush puts "before" on the wire in the old format before the switch, so the
            // reader can take exactly those six bytes first.
            os.flush();
            // The switch returns the stream to write through from now on; for version 0 it is a
            // BufferedOutputStream, as the class name returned below shows.
            os = StreamFactory.setupSegmentedStream(os, (byte) version, (byte) flags, c, 8192, 1024, 4096);
            os.write(data);
            // A single byte after the 20000-byte multi-segment write checks that write(int) also
            // arrives, and in order.
            os.write(1);
            os.flush();
            DataInputStream in = new DataInputStream(is);
            byte[] b = new byte[6];
            in.readFully(b);
            assertEquals("before", new String(b));
            in = new DataInputStream(StreamFactory.setupSegmentedStream(is, (byte) version, (byte) flags, s, 8192, 1024, 4096));
            b = new byte[data.length];
            in.readFully(b);
            assertArrayEquals(data, b);
            assertEquals(1, in.read());
            // The sender's class after the switch tells which stream type the version chose.
            return os.getClass().getSimpleName();
        } finally {
            c.close();
            s.close();
            ss.close();
        }
    }

    @Test
    public void switchToVersion1WithAndWithoutCrcAndToVersion0() throws Exception {
        // Version 1 gives a BufferedStrmOutputStream whether or not CRC is on; version 0 gives a
        // plain BufferedOutputStream.
        assertEquals("BufferedStrmOutputStream", switchAndSend(1, 1));
        assertEquals("BufferedStrmOutputStream", switchAndSend(1, 0));
        assertEquals("BufferedOutputStream", switchAndSend(0, 0));
    }

    @Test
    public void corruptedSegmentIsDetected() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BufferedStrmOutputStream os = new BufferedStrmOutputStream(bytes, 64);
        // The returned stream is ignored here, yet the writes to os are framed, so the switch
        // changes os in place.
        StreamFactory.setupSegmentedStream(os, (byte) 1, (byte) 1, null, 0, 0, 0);
        os.write("segment".getBytes());
        os.flush();
        byte[] b = bytes.toByteArray();
        // 15 bytes: 4 framing bytes, the 7 payload bytes, and 4 CRC bytes.
        assertEquals(4 + 7 + 4, b.length);
        // Index 6 lies inside the 15-byte frame, so flipping one bit must break the CRC check.
        b[6] ^= 1;
        InputStream is = StreamFactory.setupSegmentedStream(new BufferedStrmInputStream(new ByteArrayInputStream(b), 64),
            (byte) 1, (byte) 1, null, 0, 0, 0);
        try {
            // The first read already fails, before any byte of the damaged segment is handed out.
            is.read();
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Stream segment CRC mismatch"));
        }
    }

    @Test
    public void bytesWrittenBeforeTheSwitchComeFirst() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BufferedStrmOutputStream os = new BufferedStrmOutputStream(bytes, 64);
        os.write("before".getBytes());
        // The six bytes buffered before the switch are not framed.
        StreamFactory.setupSegmentedStream(os, (byte) 1, (byte) 0, null, 0, 0, 0);
        os.write("segment".getBytes());
        os.close();
        assertEquals("before", new String(bytes.toByteArray(), 0, 6));
        // 6 plain bytes, then 4 framing bytes and 7 payload bytes, with no CRC since flags is 0;
        // close flushes them.
        assertEquals(6 + 4 + 7, bytes.size());
    }

    @Test
    public void version2AndCrcType2AreRefused() throws Exception {
        BufferedStrmInputStream is = new BufferedStrmInputStream(new ByteArrayInputStream(new byte[0]), 64);
        // Version 2, and version 1 with CRC type 2.
        byte[][] refused = { { 2, 0 }, { 1, 2 } };
        for (byte[] r : refused) {
            assertFalse(StreamFactory.supportsStream(r[0], r[1]));
            try {
                StreamFactory.setupSegmentedStream(is, r[0], r[1], null, 0, 0, 0);
                fail();
            } catch (EAssertFailure e) {
                // A refused switch leaves the input stream's version at 0.
                assertEquals(0, is.getStreamVersion());
            }
        }
        // For contrast, version 1 with CRC type 1 is accepted.
        assertTrue(StreamFactory.supportsStream((byte) 1, (byte) 1));
    }
}
