/*
 * Keeps an ordered list of parts and converts it to and from the envelope's body. writeBody
 * encodes every part's header fields and content into a new zclient.Message and sets it on
 * m_zenvelope. readBody decodes the envelope's message back into parts and appends them to m_parts
 * rather than replacing them. addPart and clearBody edit the same list that both codecs walk, so
 * the list's order is the order of parts in the body.
 */
package progress.message.jimpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.jms.JMSException;

import progress.message.jclient.Header;
import progress.message.jclient.Part;
import progress.message.zclient.Envelope;

/**
 * A message of parts; the parts go into the envelope's body when the message is marshalled.
 */
public class MultipartMessage extends Message implements progress.message.jclient.MultipartMessage {
    /**
     * Insertion order is kept, and it is the order writeBody encodes and readBody restores.
     */
    private ArrayList<Part> m_parts = new ArrayList<Part>();

    public MultipartMessage() {
        super((short) 5);
    }

    MultipartMessage(Envelope envelope) {
        super(envelope);
    }

    @Override
    public int getPartCount() throws JMSException {
        return m_parts.size();
    }

    @Override
    public Part getPart(int index) throws JMSException {
        // An index outside 0 to getPartCount()-1 raises ArrayList's IndexOutOfBoundsException
        // rather than a JMSException.
        return m_parts.get(index);
    }

    @Override
    public void addPart(Part part) throws JMSException {
        // The check runs before the add, so a refused call leaves the list unchanged.
        checkBodyWritable();
        m_parts.add(part);
    }

    @Override
    public void clearBody() throws JMSException {
        super.clearBody();
        m_parts.clear();
    }

    /**
     * The part count, then per part its header fields (count, then name and value each) and its
     * content: true and a string, or false and an int length and the bytes.
     */
    @Override
    void writeBody() throws IOException {
        progress.message.zclient.Message body = new progress.message.zclient.Message();
        // The leading count tells readBody how many parts to decode, since the body carries no end
        // marker.
        body.writeInt(m_parts.size());
        for (Part part : m_parts) {
            Header hdr = part.getHeader();
            // Names are gathered first because their count has to be written before the first
            // name.
            ArrayList<String> names = new ArrayList<String>();
            for (Enumeration e = hdr.getHeaderFieldNames(); e.hasMoreElements(); )
                names.add((String) e.nextElement());
            body.writeInt(names.size());
            for (String name : names) {
                body.writeUTF(name);
                body.writeUTF(hdr.getHeaderField(name));
            }
            Object content = part.getContent();
            // The flag selects the encoding. Content "hi" gives true then "hi". A 3-byte content
            // gives false, 3, then the three bytes from getContentBytes, whatever getContent
            // returned.
            body.writeBoolean(content instanceof String);
            if (content instanceof String) {
                body.writeUTF((String) content);
            } else {
                byte[] b = part.getContentBytes();
                body.writeInt(b.length);
                body.write(b);
            }
        }
        // The new body replaces any earlier one, so a second writeBody after more addPart calls
        // encodes the whole list again.
        m_zenvelope.setMessage(body);
    }

    @Override
    void readBody() throws IOException {
        progress.message.zclient.Message body = m_zenvelope.getMessage();
        // Decodes exactly as many parts as the count says; a count of 0 or below yields none.
        for (int n = body.readInt(); n > 0; n--) {
            Header hdr = new Header();
            for (int f = body.readInt(); f > 0; f--)
                hdr.setHeaderField(body.readUTF(), body.readUTF());
            Object content;
            if (body.readBoolean()) {
                content = body.readUTF();
            } else {
                byte[] b = new byte[body.readInt()];
                // A read shorter than the array means the body ended early; a zero-length array is
                // never treated as short.
                if (body.read(b, 0, b.length) < b.length && b.length > 0)
                    throw new java.io.EOFException("end of message body");
                content = b;
            }
            // The part is built from its content alone, and its header is then filled field by
            // field from the decoded header.
            Part part = new Part(content, null);
            for (Enumeration e = hdr.getHeaderFieldNames(); e.hasMoreElements(); ) {
                String name = (String) e.nextElement();
                part.getHeader().setHeaderField(name, hdr.getHeaderField(name));
            }
            m_parts.add(part);
        }
    }
}
