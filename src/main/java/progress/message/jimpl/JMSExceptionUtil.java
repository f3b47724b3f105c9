package progress.message.jimpl;

import javax.jms.JMSException;
import javax.jms.JMSSecurityException;

import progress.message.client.ESecurityGeneralException;

/**
 * Turns the client's exceptions into JMS exceptions that carry their text and link to them.
 */
public class JMSExceptionUtil {
    public static JMSException createJMSException(Exception e) {
        JMSException jmse = new JMSException(text(e));
        jmse.setLinkedException(e);
        return jmse;
    }

    public static JMSSecurityException createJMSSecurityException(ESecurityGeneralException e) {
        JMSSecurityException jmse = new JMSSecurityException(text(e));
        jmse.setLinkedException(e);
        return jmse;
    }

    /** The exception's message, or its class name when it has none. */
    private static String text(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }
}
