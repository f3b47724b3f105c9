package progress.message.jimpl;

import java.util.Hashtable;

import javax.jms.ConnectionConsumer;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.ServerSessionPool;
import javax.jms.TopicSession;

/**
 * A JMS topic connection over the client engine's zclient.Connection.
 */
public class TopicConnection implements javax.jms.TopicConnection
{
    public TopicConnection(String connectID, String user, String password, Object applet, String clientID,
                           Hashtable env) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public TopicSession createTopicSession(boolean arg0, int arg1) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public ConnectionConsumer createConnectionConsumer(javax.jms.Topic arg0, String arg1, ServerSessionPool arg2, int arg3) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public ConnectionConsumer createDurableConnectionConsumer(javax.jms.Topic arg0, String arg1, String arg2, ServerSessionPool arg3, int arg4) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public javax.jms.Session createSession(boolean arg0, int arg1) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public String getClientID() throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setClientID(String arg0) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public javax.jms.ConnectionMetaData getMetaData() throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public ExceptionListener getExceptionListener() throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void setExceptionListener(ExceptionListener arg0) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void start() throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void stop() throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void close() throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public ConnectionConsumer createConnectionConsumer(Destination arg0, String arg1, ServerSessionPool arg2, int arg3) throws JMSException
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
