/*
 * Client failure that carries no message text; it is checked because it descends from IOException.
 */
package progress.message.client;

public class EConnectionNotResumable extends EGeneralException {
}
