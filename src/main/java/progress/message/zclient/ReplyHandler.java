/*
 * Hands a reply envelope to the job on the session's connection that is waiting for it, found by
 * the envelope's reply tracking number; other envelopes are ignored.
 */
package progress.message.zclient;

class ReplyHandler implements IMessageHandler
{
    public void handleMessage(Session s, Envelope env)
    {
        try {
            if (!env.isReply()) return;
            Connection con = s.getConnection();
            // The tracking number is widened as an unsigned 32-bit value, so an int of -1 gives
            // job id 4294967295, not -1.
            long jid = (long)env.getReplyTracking() & 0xffffffffL;
            Job j = con.getJob(jid);
            if (j instanceof Request)
            {
                // A Request is removed before its reply is set, so later replies with this number
                // find no job; a Solicitation stays registered and takes each further reply.
                con.removeJob(jid);
                ((Request)j).setReply(env);
            }
            else if (j instanceof Solicitation)
            {
                ((Solicitation)j).newReply(env);
            }
        }
        catch (ENoTrackingNum e) {}
    }
}
