/*
 * Exercises the BytesMessage body cycle: writes are accepted only until reset, reset makes the
 * body read-only and rewinds it, and reads then return values in write order and width. It also
 * covers what each read style does at the end of the body, clearBody going back to write mode, how
 * clone and protectedClone copies diverge, and what main prints.
 */
package progress.message.jimpl;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.jms.MessageEOFException;
import javax.jms.MessageNotReadableException;
import javax.jms.MessageNotWriteableException;

import org.junit.Test;

/**
 * The bytes message: typed values written, reset, read back in order; its read-only and
 * write-only errors; clones.
 */
public class BytesMessageTest {
    @Test
    public void writesResetsAndReadsBackInOrder() throws Exception {
        BytesMessage m = new BytesMessage();
        m.writeBoolean(true);
        m.writeByte((byte) -2);
        m.writeShort((short) -300);
        m.writeChar('\u00e9');
        m.writeInt(123456);
        m.writeLong(-9L);
        m.writeFloat(1.25f);
        m.writeDouble(-0.5);
        m.writeUTF("text");
        m.writeObject(Integer.valueOf(8));
        m.writeBytes(new byte[] { 5, 6, 7, 8 }, 1, 2);
        m.writeBytes(new byte[] { 9 }, 1, 0);
        m.reset();

        // Sum of the writes in order: boolean 1, byte 1, short 2, char 2, int 4, long 8, float 4,
        // double 8, writeUTF("text") 8, the Integer object 4 and the two-byte slice 2, giving 44;
        // the empty slice adds nothing.
        assertEquals(1 + 1 + 2 + 2 + 4 + 8 + 4 + 8 + 8 + 4 + 2, m.getBodyLength());
        assertTrue(m.readBoolean());
        // The byte -2 read unsigned comes back as 256 - 2 = 254.
        assertEquals(254, m.readUnsignedByte());
        assertEquals(-300, m.readShort());
        assertEquals('\u00e9', m.readChar());
        assertEquals(123456, m.readInt());
        assertEquals(-9L, m.readLong());
        assertEquals(1.25f, m.readFloat(), 0);
        assertEquals(-0.5, m.readDouble(), 0);
        assertEquals("text", m.readUTF());
        // The Integer written through writeObject is read with readInt, so it is held as a plain
        // four-byte int.
        assertEquals(8, m.readInt());
        byte[] b = new byte[4];
        // readBytes returns how many bytes it copied (the two left, 6 and 7), not the array
        // length; at the end both forms return -1, while readByte throws MessageEOFException.
        assertEquals(2, m.readBytes(b));
        assertEquals(6, b[0]);
        assertEquals(7, b[1]);
        assertEquals(-1, m.readBytes(b));
        assertEquals(-1, m.readBytes(b, 2));
        try {
            m.readByte();
            fail();
        } catch (MessageEOFException expected) {
        }

        m.reset();
        assertTrue(m.readBoolean());
    }

    @Test
    public void bodyIsWriteOnlyThenReadOnly() throws Exception {
        BytesMessage m = new BytesMessage();
        m.writeInt(1);
        try {
            m.readInt();
            fail();
        } catch (MessageNotReadableException expected) {
        }
        try {
            m.getBodyLength();
            fail();
        } catch (MessageNotReadableException expected) {
        }
        m.reset();
        try {
            m.writeInt(2);
            fail();
        } catch (MessageNotWriteableException expected) {
        }
        assertEquals(4, m.getBodyLength());
        // clearBody empties the body and makes it writable again, so one more byte and a reset
        // give a length of 1.
        m.clearBody();
        m.writeByte((byte) 3);
        m.reset();
        assertEquals(1, m.getBodyLength());
    }

    @Test
    public void clonesAreIndependent() throws Exception {
        BytesMessage m = new BytesMessage();
        m.writeInt(1);
        m.setIntProperty("p", 1);
        // Both copies are taken after one int and p=1; the later writes to either copy leave the
        // original at four bytes with p still 1.
        BytesMessage deep = (BytesMessage) m.clone();
        BytesMessage shared = (BytesMessage) m.protectedClone();
        deep.writeInt(2);
        deep.setIntProperty("p", 2);
        shared.writeInt(3);
        m.reset();
        assertEquals(4, m.getBodyLength());
        assertEquals(1, m.getIntProperty("p"));
        shared.reset();
        shared.readInt();
        // The protected clone holds the original int followed by its own 3, and the deep clone
        // holds eight bytes of its own.
        assertEquals(3, shared.readInt());
        deep.reset();
        assertEquals(8, deep.getBodyLength());
    }

    @Test
    public void mainReportsTheReadOfAWriteOnlyBody() throws Exception {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(o, true));
            System.setErr(new PrintStream(e, true));
            BytesMessage.main(new String[0]);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        assertTrue(o.toString().startsWith("Successfully instantiated BytesMessage."));
        assertTrue(e.toString(), e.toString().contains("MessageNotReadableException: The message body is write-only"));
    }
}
