package progress.message.jimpl;

import progress.message.zclient.Envelope;

/**
 * A text message whose text is an XML document; it travels as a text message of type code 4.
 */
public class XMLMessage extends TextMessage implements progress.message.jclient.XMLMessage {
    public XMLMessage() {
        super((short) 4);
    }

    XMLMessage(Envelope envelope) {
        super(envelope);
    }
}
