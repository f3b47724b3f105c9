/*
 * Checks that a PUBLISH Envelope writes one length-prefixed frame whose fields come in a fixed
 * order, and that readFrom takes exactly one frame from a stream that holds two. It also checks
 * that a fresh envelope has no reply tracking number. Finally it checks that the Message body
 * buffer reads back what was written, including a string too long for DataOutput's 65535-byte UTF
 * limit.
 */
package progress.message.zclient;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/**
 * The frame's wire form (progress.message.zclient.Envelope) and the body buffer under it.
 */
public class EnvelopeTest
{
    @Test
    public void frameHasTheWireFormAndReadsBack() throws Exception
    {
        Envelope e = new Envelope(Envelope.PUBLISH);
        e.setTracking(42);
        e.setReply(true);
        e.setSubject("a.b");
        e.getLabel().setPersistent(true);
        e.getLabel().setExpirationTime(1234L);
        e.setProperties(new byte[] { 9, 8 });
        e.getMessage().writeInt(77);

        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        e.writeTo(new DataOutputStream(bo));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bo.toByteArray()));
        // The leading int counts the frame's bytes after itself, so it equals the stream size less
        // its own 4 bytes.
        assertEquals(bo.size() - 4, in.readInt());
        assertEquals(Envelope.PUBLISH, in.readByte());
        assertEquals(42, in.readInt());
        assertTrue(in.readBoolean());
        assertEquals("a.b", in.readUTF());
        Label l = Label.unserialize((java.io.DataInput) in);
        assertTrue(l.isPersistent());
        assertEquals(1234L, l.getExpirationTime());
        // Properties are count-prefixed: 2, then the bytes 9 and 8.
        assertEquals(2, in.readInt());
        assertEquals(9, in.readByte());
        assertEquals(8, in.readByte());
        // The body is count-prefixed too: 4 bytes for the one int 77.
        assertEquals(4, in.readInt());
        assertEquals(77, in.readInt());
        assertEquals(-1, in.read());

        // two frames back to back: each read takes exactly its own bytes
        e.writeTo(new DataOutputStream(bo));
        in = new DataInputStream(new ByteArrayInputStream(bo.toByteArray()));
        // bo was not reset, so it now holds two identical frames; this first read is discarded and
        // must stop exactly where the second frame starts.
        Envelope.readFrom(in);
        Envelope r = Envelope.readFrom(in);
        assertEquals(-1, in.read());
        // getReplyTracking gives back the 42 set by setTracking.
        assertEquals(42, r.getReplyTracking());
        assertTrue(r.isReply());
        assertEquals("a.b", r.getSubject());
        assertEquals(2, r.getProperties().length);
        assertEquals(77, r.getMessage().readInt());
        assertTrue(r.getLabel().isPersistent());
    }

    @Test(expected = ENoTrackingNum.class)
    public void noTrackingNumber() throws Exception
    {
        new Envelope(Envelope.PUBLISH).getReplyTracking();
    }

    @Test
    public void bodyBufferReadsWhatItWrote() throws Exception
    {
        Message m = new Message();
        StringBuilder sb = new StringBuilder();
        // Each "été " is 4 chars but 6 bytes in UTF form, so the 17500 repeats give 70000 chars
        // and 105000 bytes, more than DataOutput.writeUTF can take.
        while (sb.length() < 70000)
            sb.append("\u00e9t\u00e9 ");
        String longText = sb.toString();
        m.writeUTF(longText);
        // A big-endian length of 3 followed by "abc", the form readShortUTF reads.
        m.write(new byte[] { 0, 3, 'a', 'b', 'c' });
        assertEquals(longText, m.readUTF());
        assertEquals("abc", m.readShortUTF());
        m.gotoByte(m.cap() - 3);
        byte[] b = new byte[5];
        // Four bytes are asked for at offset 1 but only 3 remain, so b[1..3] hold 'a', 'b', 'c'.
        assertEquals(3, m.read(b, 1, 4));
        assertEquals('c', b[3]);
    }
}
