/*
 * A no-argument disconnect callback, which ReconnectHelper stores through setOnDisconnectListener.
 */
package progress.message.zclient;

public interface IOnDisconnectListener
{
    void onDisconnect();
}
