package progress.message.jclient;

import java.util.Enumeration;

/**
 * The header of a part: content type, content id and other fields by name, in insertion order.
 */
public class Header
{
    public String getContentType()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setContentType(String contentType)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public String getContentId()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setContentId(String contentId)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public Enumeration getHeaderFieldNames()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public String getHeaderField(String name)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setHeaderField(String name, String value)
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
