package progress.message.jclient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;

/**
 * The header of a part: content type, content id and other fields by name, in insertion order.
 * The content type and id are the fields "Content-Type" and "Content-ID".
 */
public class Header {
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_ID = "Content-ID";

    private LinkedHashMap<String, String> m_fields = new LinkedHashMap<String, String>();

    public String getContentType() {
        return getHeaderField(CONTENT_TYPE);
    }

    public void setContentType(String contentType) {
        setHeaderField(CONTENT_TYPE, contentType);
    }

    public String getContentId() {
        return getHeaderField(CONTENT_ID);
    }

    public void setContentId(String contentId) {
        setHeaderField(CONTENT_ID, contentId);
    }

    public Enumeration getHeaderFieldNames() {
        return Collections.enumeration(new ArrayList<String>(m_fields.keySet()));
    }

    public String getHeaderField(String name) {
        return m_fields.get(name);
    }

    /**
     * A null value removes the field.
     */
    public void setHeaderField(String name, String value) {
        if (value == null)
            m_fields.remove(name);
        else
            m_fields.put(name, value);
    }
}
