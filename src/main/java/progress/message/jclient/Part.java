package progress.message.jclient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import com.bradetec.util.msgutil.impl.SerializeUtils;

/**
 * One part of a multipart message: a Header and content, a String or a byte[].
 */
public class Part {
    private Header m_header = new Header();
    private Object m_content;

    public Part(Object content, String contentType) {
        m_content = content;
        m_header.setContentType(contentType);
    }

    public Header getHeader() {
        return m_header;
    }

    public Object getContent() {
        return m_content;
    }

    /**
     * A byte[] content as it is; a String in the charset of the content type (the platform's
     * when it names none).
     */
    public byte[] getContentBytes() {
        if (m_content instanceof byte[])
            return (byte[]) m_content;
        String text = String.valueOf(m_content);
        String contentType = m_header.getContentType();
        try {
            return text.getBytes(SerializeUtils.getCharset(contentType == null ? "text/plain" : contentType));
        } catch (Exception e) {
            throw new IllegalStateException("content type " + contentType + ": " + e.getMessage(), e);
        }
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(getContentBytes());
    }
}
