/*
 * Checks how a destination string is split into queue prefix, routing node and subject, and when a
 * topic counts as remote against the local node name.
 */
package progress.message.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class DestinationInfoTest
{
    @Test
    public void queuePrefixRoutingNodeAndRemoteTopic()
    {
        DestinationInfo queue = new DestinationInfo("$Q.node1::orders.new", "node2");
        assertTrue(queue.isQueue());
        // A queue is not a remote topic even though its routing node differs from the local one.
        assertFalse(queue.isRemoteTopic());
        assertEquals("node1", queue.getRouting());
        assertEquals("orders.new", queue.getSubject());
        // The full subject drops the routing part but keeps the $Q prefix, and its levels split at
        // dots: $Q, orders, new.
        assertEquals("$Q.orders.new", queue.getFullSubject());
        assertEquals("$Q", queue.getISubject().extractSubjectLevel(0));
        assertEquals("new", queue.getISubject().extractSubjectLevel(2));

        DestinationInfo remote = new DestinationInfo("node1::prices", "node2");
        assertTrue(remote.isRemoteTopic());
        // A topic routed to the local node, or with nothing before ::, is not remote.
        assertFalse(new DestinationInfo("node2::prices", "node2").isRemoteTopic());
        assertFalse(new DestinationInfo("::prices", "node2").isRemoteTopic());

        DestinationInfo local = new DestinationInfo("prices.eu", null);
        assertNull(local.getRouting());
        assertFalse(local.isRemoteTopic());
        assertEquals("prices.eu", local.getFullSubject());
    }
}
