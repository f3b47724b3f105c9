package progress.message.client;

import java.io.IOException;

/**
 * Base of the client's checked failures.
 */
public class EGeneralException extends IOException {
    public EGeneralException(String msg) {
        super(msg);
    }

    public EGeneralException() {
        super();
    }
}
