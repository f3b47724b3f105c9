package progress.message.jimpl;

import javax.jms.JMSException;

import progress.message.jclient.Part;

public class MultipartMessage extends Message implements progress.message.jclient.MultipartMessage
{
    public MultipartMessage()
    {
        super((short) 5);
    }

    public int getPartCount() throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public Part getPart(int index) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void addPart(Part part) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
