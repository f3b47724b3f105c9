/*
 * JMS BytesMessage under this package's name, adding no members of its own.
 */
package progress.message.jclient;

public interface BytesMessage extends javax.jms.BytesMessage {
}
