package progress.message.jimpl;

import javax.jms.JMSException;

public class TextMessage extends Message implements javax.jms.TextMessage
{
    public TextMessage()
    {
        super((short) 3);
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
