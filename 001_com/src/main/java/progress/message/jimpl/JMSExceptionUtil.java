package progress.message.jimpl;

import javax.jms.JMSException;
import javax.jms.JMSSecurityException;

import progress.message.client.ESecurityGeneralException;

/**
 * Turns the client's exceptions into JMS exceptions that carry their text and link to them.
 */
public class JMSExceptionUtil
{
    public static JMSException createJMSException(Exception e)
    {
        JMSException jmse = new JMSException(String.valueOf(e.getMessage()));
        jmse.setLinkedException(e);
        return jmse;
    }

    public static JMSSecurityException createJMSSecurityException(ESecurityGeneralException e)
    {
        JMSSecurityException jmse = new JMSSecurityException(String.valueOf(e.getMessage()));
        jmse.setLinkedException(e);
        return jmse;
    }
}
