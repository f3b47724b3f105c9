/*
 * Holds one String, possibly null, as the body of a JMS text message. writeBody encodes it into a
 * new zclient.Message set on the envelope, and readBody decodes it back.
 */
package progress.message.jimpl;

import java.io.IOException;

import javax.jms.JMSException;

import progress.message.zclient.Envelope;

/**
 * A JMS text message; the text goes into the envelope's body when the message is marshalled.
 */
public class TextMessage extends Message implements javax.jms.TextMessage {
    private String m_text;

    public TextMessage() {
        super((short) 3);
    }

    /**
     * Lets subclasses pass their own type code to Message.
     */
    protected TextMessage(short type) {
        super(type);
    }

    TextMessage(Envelope envelope) {
        super(envelope);
    }

    @Override
    public void setText(String text) throws JMSException {
        // The body check runs before the assignment, so a refused call keeps the old text.
        checkBodyWritable();
        m_text = text;
    }

    @Override
    public String getText() throws JMSException {
        return m_text;
    }

    @Override
    public void clearBody() throws JMSException {
        super.clearBody();
        m_text = null;
    }

    /**
     * A flag for a null text, then the text.
     */
    @Override
    void writeBody() throws IOException {
        progress.message.zclient.Message body = new progress.message.zclient.Message();
        // The flag keeps null apart from the empty string. Null writes only false, while "" writes
        // true followed by an empty UTF string.
        body.writeBoolean(m_text != null);
        if (m_text != null)
            body.writeUTF(m_text);
        m_zenvelope.setMessage(body);
    }

    @Override
    void readBody() throws IOException {
        progress.message.zclient.Message body = m_zenvelope.getMessage();
        // The flag is read first to learn whether a string follows it.
        m_text = body.readBoolean() ? body.readUTF() : null;
    }
}
