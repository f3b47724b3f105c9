package progress.message.client;

public class EUserAlreadyConnected extends EGeneralException {
    public EUserAlreadyConnected(int errorCode, String msg) {
        super(errorCode, msg);
    }

    public EUserAlreadyConnected(String msg) {
        super(msg);
    }

    public EUserAlreadyConnected() {
        super();
    }
}
