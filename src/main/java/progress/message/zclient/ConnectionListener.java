package progress.message.zclient;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * The listener of a Connection: reads frames until the socket ends. Replies go to the
 * ReplyHandler, publications to the connection's sessions. The reply to CONNECT switches the
 * input stream to the version it names before the next frame is read.
 */
class ConnectionListener extends DebugThread
{
    private Connection m_con;
    private InputStream m_in;
    private ReplyHandler m_replyHandler = new ReplyHandler();

    ConnectionListener(Connection con, InputStream in)
    {
        super("ConnectionListener " + con);
        m_con = con;
        m_in = in;
    }

    public void threadMain()
    {
        Exception failure = null;
        try
        {
            while (!isShuttingDown())
            {
                Envelope env = Envelope.readFrom(new DataInputStream(m_in));
                m_con.printFrame("received", env);
                if (env.isReply())
                {
                    if (env.getType() == Envelope.CONNECT)
                        m_in = m_con.setupSegmentedStream(m_in, env);
                    m_replyHandler.handleMessage(m_con.getReplySession(), env);
                }
                else if (env.getType() == Envelope.PUBLISH)
                    m_con.deliver(env);
            }
        }
        catch (Exception e)
        {
            // A broken frame ends the connection as the end of the stream does.
            failure = e;
            if (DEBUG) debug("ended: " + e);
        }
        m_con.listenerEnded(this, failure);
    }
}
