package progress.message.jimpl;

import javax.jms.JMSException;

public class XMLMessage extends Message implements progress.message.jclient.XMLMessage
{
    public XMLMessage()
    {
        super((short) 4);
    }

    public void setText(String text) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public String getText() throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
