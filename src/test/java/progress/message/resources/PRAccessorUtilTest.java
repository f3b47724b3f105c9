package progress.message.resources;

import static org.junit.Assert.*;

import org.junit.Test;

public class PRAccessorUtilTest
{
    @Test
    public void packageTextsByKey()
    {
        ProgressResources net = PRAccessorUtil.getResource("progress.message.net.prResources");
        assertEquals("Unknown socket type: ", PRAccessorUtil.getString("STR006", net));
        assertEquals("Connection to broker:2506 was not made within 500 milliseconds",
                     prMessageFormat.format(progress.message.net.prAccessor.getString("SocketConnectTimeout"),
                                            new Object[] { "broker:2506", "500" }));
        assertEquals("The message body is read-only", progress.message.client.prAccessor.getString("MSG_BODY_READ_ONLY"));
        assertEquals("Invalid RDN selector", progress.message.security.cert.prAccessor.getString("STR142"));
    }

    @Test
    public void missingKeyOrBundleGivesTheKey()
    {
        ProgressResources net = PRAccessorUtil.getResource("progress.message.net.prResources");
        assertEquals("NO_SUCH_KEY", PRAccessorUtil.getString("NO_SUCH_KEY", net));
        assertNull(PRAccessorUtil.getResource("progress.message.nosuch.prResources"));
        assertEquals("STR006", PRAccessorUtil.getString("STR006", null));
    }
}
