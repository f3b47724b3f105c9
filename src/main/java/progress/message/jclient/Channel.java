/*
 * Interface with no members, so implementing it adds no methods to a class.
 */
package progress.message.jclient;

public interface Channel {
}
