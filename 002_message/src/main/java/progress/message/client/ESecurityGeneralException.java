package progress.message.client;

public class ESecurityGeneralException extends EGeneralException {
    public ESecurityGeneralException(int errorCode, String msg) {
        super(errorCode, msg);
    }

    public ESecurityGeneralException(String msg) {
        super(msg);
    }

    public ESecurityGeneralException() {
        super();
    }
}
