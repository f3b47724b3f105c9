package progress.message.zclient;

/**
 * A job that collects every reply to it.
 */
public class Solicitation extends Job
{
    public Solicitation(long trackingNumber)
    {
        super(trackingNumber);
    }

    public void newReply(Envelope reply)
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
