package progress.message.zclient;

import java.util.Vector;

/**
 * A session of a connection, with its message handler. Its subscribers live in a SubjectLevel
 * tree, one node per level of their patterns; its SessionMessageProcessor matches each incoming
 * publication against that tree and hands it to the subscribers found.
 */
public class Session
{
    private Connection m_con;
    private MessageHandler m_handler;
    private SessionMessageProcessor m_processor;
    private SubjectLevel m_root = new SubjectLevel(0, "");

    Session(Connection con, int id, String appid)
    {
        m_con = con;
        m_handler = new MessageHandler(this, con + " session " + id);
        m_processor = new SessionMessageProcessor(m_handler, id, appid);
    }

    public Connection getConnection()
    {
        return m_con;
    }

    public MessageHandler getMessageHandler()
    {
        return m_handler;
    }

    void start()
    {
        m_processor.start();
    }

    /**
     * Adds a subscriber under pattern (a subject whose levels may be '*' for one level or '#' for
     * one or more).
     */
    public void addSubscriber(String pattern, ISubjectMatchObject subscriber)
    {
        synchronized (m_root)
        {
            Subject s = new Subject(pattern);
            SubjectLevel level = m_root;
            for (int i = 0; i < s.getMatchVector().length; i++)
            {
                String rep = s.extractSubjectLevel(i);
                short kind = kind(rep);
                SubjectLevel child = level.findExactChild(s.getMatchVector()[i], rep, kind);
                if (child == null)
                {
                    child = kind == SubjectLevel.NORMAL ? new SubjectLevel(s.getMatchVector()[i], rep)
                            : new SubjectLevel(s.getMatchVector()[i], rep, kind);
                    level.addSubLevel(child);
                }
                level = child;
            }
            level.addValue(subscriber);
        }
    }

    public void removeSubscriber(String pattern, ISubjectMatchObject subscriber)
    {
        synchronized (m_root)
        {
            Subject s = new Subject(pattern);
            SubjectLevel level = m_root;
            for (int i = 0; i < s.getMatchVector().length && level != null; i++)
            {
                String rep = s.extractSubjectLevel(i);
                level = level.findExactChild(s.getMatchVector()[i], rep, kind(rep));
            }
            if (level == null)
                return;
            level.removeValue(subscriber);
            if (!level.hasChildren() && level.getLocalValues().isEmpty() && level.getGlobalValues().isEmpty())
                level.remove(s.extractSubjectLevel(s.getMatchVector().length - 1));
        }
    }

    private static short kind(String rep)
    {
        if (rep.equals("#"))
            return SubjectLevel.WILD;
        if (rep.equals("*"))
            return SubjectLevel.LIMITWILD;
        return SubjectLevel.NORMAL;
    }

    /**
     * The subscribers whose patterns match subject.
     */
    public Vector match(String subject)
    {
        SearchResults results = new SearchResults();
        synchronized (m_root)
        {
            m_root.matchChildren(new Subject(subject), 0, results);
        }
        return results.getResults();
    }

    /**
     * Ends the session's delivery thread.
     */
    public void close()
    {
        m_processor.shutdown();
        m_con.removeSession(this);
    }
}
