/*
 * Client network failure built from a message text; both constructors pass only msg upward.
 */
package progress.message.client;

public class ENetworkFailure extends EGeneralException {
    public ENetworkFailure(int errorCode, String msg) {
        super(msg);
    }

    public ENetworkFailure(String msg) {
        super(msg);
    }
}
