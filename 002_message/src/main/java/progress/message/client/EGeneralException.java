package progress.message.client;

import java.io.IOException;

/**
 * Base of the client's checked failures.
 */
public class EGeneralException extends IOException {
    public EGeneralException(int errorCode, String msg) {
        super(msg);
    }

    public EGeneralException(String msg) {
        this(0, msg);
    }

    public EGeneralException() {
        this(0, null);
    }
}
