/*
 * Client failure that carries only a message text, passed straight to EGeneralException.
 */
package progress.message.client;

public class EUserAlreadyConnected extends EGeneralException {
    public EUserAlreadyConnected(String msg) {
        super(msg);
    }
}
