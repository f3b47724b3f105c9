package progress.message.zclient;

/**
 * Queues a session's incoming messages and hands them on, one work item at a time.
 */
public class MessageHandler implements IMessageHandler
{
    public String getName()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public Object getMessageQueue()
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void doNextWorkItem(int id) throws InterruptedException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public void handleMessage(Session s, Envelope env)
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
