package progress.message.jclient;

import javax.jms.JMSException;

/**
 * A message made of parts, each with its own header and content.
 */
public interface MultipartMessage extends javax.jms.Message {
    int getPartCount() throws JMSException;

    Part getPart(int index) throws JMSException;

    void addPart(Part part) throws JMSException;
}
