package progress.message.client;

import java.io.IOException;

/**
 * Base of the client's checked failures. It carries an error code beside the text.
 */
public class EGeneralException extends IOException {
    private int m_errorCode;

    public EGeneralException(int errorCode, String msg) {
        super(msg);
        m_errorCode = errorCode;
    }

    public EGeneralException(String msg) {
        this(0, msg);
    }

    public EGeneralException() {
        this(0, null);
    }

    public int getErrorCode() {
        return m_errorCode;
    }
}
