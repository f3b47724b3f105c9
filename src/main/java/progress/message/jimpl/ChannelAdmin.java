/*
 * Lets a caller give an implementing object the Channel it should use.
 */
package progress.message.jimpl;

import progress.message.jclient.Channel;

public interface ChannelAdmin {
    void setChannel(Channel channel);
}
