/*
 * Client security failure carrying a message text; jimpl.BytesMessage turns it into a
 * JMSSecurityException.
 */
package progress.message.client;

public class ESecurityGeneralException extends EGeneralException {
    public ESecurityGeneralException(String msg) {
        super(msg);
    }
}
