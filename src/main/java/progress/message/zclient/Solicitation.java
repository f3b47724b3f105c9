package progress.message.zclient;

import java.util.Vector;

/**
 * A job that collects every reply to it.
 */
public class Solicitation extends Job
{
    private Vector m_replies = new Vector();

    public Solicitation(long trackingNumber)
    {
        super(trackingNumber);
    }

    public void newReply(Envelope reply)
    {
        m_replies.addElement(reply);
    }
}
