/*
 * Checks Label's two serialized forms and the version printout. The DataOutput form takes exactly
 * Label.length() bytes and brings back the guaranteed flag, expiration and route limit, while the
 * priority comes back as 0. The OutputStream form writes the same bytes. With TTL conversion the
 * stream carries the time left instead of the absolute expiry, and the reader turns it back into
 * an absolute time while keeping -1 as it is. A stream cut short makes unserialize throw
 * EOFException.
 */
package progress.message.zclient;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;

import org.junit.Test;

import progress.message.util.TestUtil;

public class LabelTest
{
    /**
     * Every label here is guaranteed, with route limit 3 and priority 5; only the expiration
     * varies per call.
     */
    private static Label label(long expiration)
    {
        Label l = new Label();
        l.setGuaranteed(true);
        l.setExpirationTime(expiration);
        l.setRouteLimit(3);
        l.setPriority((byte) 5);
        return l;
    }

    @Test
    public void dataFormRoundTripsItsFourFields() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        label(1234567L).serialize((DataOutput) new DataOutputStream(bytes));
        assertEquals(Label.length(), bytes.size());
        Label back = Label.unserialize(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertTrue(back.isGuaranteed());
        assertEquals(1234567L, back.getExpirationTime());
        assertEquals(3, back.getRouteLimit());
        // The priority of 5 set in label() is not carried: it reads back as 0.
        assertEquals(0, back.getPriority());
    }

    @Test
    public void streamFormWithAndWithoutTtlConversion() throws Exception
    {
        // Thirty seconds ahead, so the time left that is sent under TTL conversion is positive.
        long expiry = System.currentTimeMillis() + 30000;
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        label(expiry).serialize(plain);
        // Same bytes as the DataOutput form.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        label(expiry).serialize((DataOutput) new DataOutputStream(data));
        assertArrayEquals(data.toByteArray(), plain.toByteArray());
        // With conversion off, the absolute expiry comes back unchanged.
        assertEquals(expiry, Label.unserialize(new ByteArrayInputStream(plain.toByteArray()), false).getExpirationTime());

        ByteArrayOutputStream ttl = new ByteArrayOutputStream();
        label(expiry).serialize(ttl, true);
        // The expiration is the long after one leading byte; under conversion it holds the
        // milliseconds left, just under 30000 by however long the test took, hence the 25000 lower
        // bound.
        long sent = new DataInputStream(new ByteArrayInputStream(ttl.toByteArray(), 1, 8)).readLong();
        assertTrue(sent > 25000 && sent <= 30000);
        // Reading with conversion adds the time left back to the clock, so the result lands within
        // a few seconds of the original expiry.
        long back = Label.unserialize(new ByteArrayInputStream(ttl.toByteArray()), true).getExpirationTime();
        assertTrue(Math.abs(back - expiry) < 5000);

        ByteArrayOutputStream never = new ByteArrayOutputStream();
        // -1 passes through both conversions unchanged rather than being treated as a time.
        label(-1).serialize(never, true);
        assertEquals(-1, Label.unserialize(new ByteArrayInputStream(never.toByteArray()), true).getExpirationTime());
    }

    @Test(expected = EOFException.class)
    public void shortStreamIsEof() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        label(7).serialize(bytes);
        // Only the first 10 of the label's bytes are offered, so unserialize must fail with
        // EOFException rather than return a partial label.
        Label.unserialize(new ByteArrayInputStream(bytes.toByteArray(), 0, 10), false);
    }

    @Test
    public void versionMainPrintsTheVersion()
    {
        // Each value ends with the platform line separator, as println writes it.
        String nl = System.getProperty("line.separator");
        assertEquals("MAJOR_VERSION=10" + nl + "MINOR_VERSION=0.1" + nl + "BUILD_NUMBER=257" + nl + "REVISION=7652" + nl,
                     TestUtil.capture(() -> Version.main(new String[0]))[0]);
    }
}
