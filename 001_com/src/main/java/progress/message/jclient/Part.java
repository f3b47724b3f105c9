package progress.message.jclient;

import java.io.InputStream;

/**
 * One part of a multipart message: a Header and content, a String or a byte[].
 */
public class Part
{
    public Part(Object content, String contentType)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public Header getHeader()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public Object getContent()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public byte[] getContentBytes()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public InputStream getInputStream()
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
