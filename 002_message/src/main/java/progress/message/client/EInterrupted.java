package progress.message.client;

public class EInterrupted extends EGeneralException {
    public EInterrupted(int errorCode, String msg) {
        super(errorCode, msg);
    }

    public EInterrupted(String msg) {
        super(msg);
    }

    public EInterrupted() {
        super();
    }
}
