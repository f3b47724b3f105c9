package progress.message.zclient;

/**
 * A job that takes one reply, waited for with a timeout.
 */
public class Request extends Job
{
    public Request(long trackingNumber)
    {
        super(trackingNumber);
    }

    public void setReply(Envelope reply)
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
