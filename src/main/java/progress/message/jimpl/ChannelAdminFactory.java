/*
 * Creates ChannelAdmin objects by loading a class by name and instantiating it through its
 * no-argument constructor. A single shared factory is made lazily by a holder class when
 * getChannelAdminFactory is first called. That factory caches the loaded Class in a field, so
 * later creations skip the name lookup.
 */
package progress.message.jimpl;

import javax.jms.JMSException;

import progress.message.jclient.Channel;

class ChannelAdminFactory {

    private static class ChannelAdminFactoryLazyHolder {

        private static final ChannelAdminFactory CHANNEL_ADMIN_FACTORY = new ChannelAdminFactory();
    }

    private static final String s_channelAdminClassName = "progress.message.jimpl.channel.ChannelAdmin";
    private Class                  s_channelAdminClass = null;

    static ChannelAdminFactory getChannelAdminFactory() {
        return ChannelAdminFactoryLazyHolder.CHANNEL_ADMIN_FACTORY;
    }

    private ChannelAdminFactory() {
    }

    ChannelAdmin createChannelAdmin(Channel channel) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        if (s_channelAdminClass == null) {
            s_channelAdminClass = Class.forName(s_channelAdminClassName);
        }
        ChannelAdmin ca = (ChannelAdmin) s_channelAdminClass.newInstance();
        // Only this overload attaches a channel; the no-argument overload returns the admin with
        // none set.
        ca.setChannel(channel);
        return ca;
    }

    ChannelAdmin createChannelAdmin() throws ClassNotFoundException, IllegalAccessException, InstantiationException, JMSException {
        if (s_channelAdminClass == null) {
            s_channelAdminClass = Class.forName(s_channelAdminClassName);
        }
        return (ChannelAdmin) s_channelAdminClass.newInstance();
    }
}
