/*
 * Checks that getChannelAdminFactory hands back one shared factory, and that an admin made for a
 * channel is exactly the channel package's ChannelAdmin class and a different object from one made
 * without a channel.
 */
package progress.message.jimpl;

import static org.junit.Assert.*;

import org.junit.Test;

import progress.message.jclient.Channel;

public class ChannelAdminFactoryTest {
    @Test
    public void createsTheNamedChannelAdminForAChannel() throws Exception {
        Channel channel = new Channel() { };
        ChannelAdminFactory factory = ChannelAdminFactory.getChannelAdminFactory();
        assertSame(factory, ChannelAdminFactory.getChannelAdminFactory());
        ChannelAdmin admin = factory.createChannelAdmin(channel);
        assertEquals(progress.message.jimpl.channel.ChannelAdmin.class, admin.getClass());
        ChannelAdmin bare = factory.createChannelAdmin();
        assertNotSame(admin, bare);
    }
}
