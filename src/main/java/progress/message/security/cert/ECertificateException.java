/*
 * A checked exception that carries only a message text.
 */
package progress.message.security.cert;

public class ECertificateException extends Exception {
    public ECertificateException(String msg) {
        super(msg);
    }
}
