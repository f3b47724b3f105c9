/*
 * Receives one envelope together with the session it arrived on.
 */
package progress.message.zclient;

public interface IMessageHandler
{
    void handleMessage(Session s, Envelope env);
}
