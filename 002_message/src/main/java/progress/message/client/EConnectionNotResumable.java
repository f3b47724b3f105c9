package progress.message.client;

public class EConnectionNotResumable extends EGeneralException {
    public EConnectionNotResumable(int errorCode, String msg) {
        super(errorCode, msg);
    }

    public EConnectionNotResumable(String msg) {
        super(msg);
    }

    public EConnectionNotResumable() {
        super();
    }
}
