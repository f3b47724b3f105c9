/*
 * Client failure with no message text, built only through the no-argument constructor.
 */
package progress.message.client;

public class EInterrupted extends EGeneralException {
    public EInterrupted() {
        super();
    }
}
