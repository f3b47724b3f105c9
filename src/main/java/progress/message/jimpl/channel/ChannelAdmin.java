package progress.message.jimpl.channel;

import progress.message.jclient.Channel;

/**
 * The administration object that ChannelAdminFactory loads by name; it keeps its channel.
 */
public class ChannelAdmin implements progress.message.jimpl.ChannelAdmin {
    private Channel m_channel;

    @Override
    public void setChannel(Channel channel) {
        m_channel = channel;
    }
}
