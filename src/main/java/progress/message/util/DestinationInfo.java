/*
 * Splits a destination string into an optional "$Q." queue prefix, a routing name and a
 * destination name, both taken from DestUtil, and records whether it names a topic on another
 * routing node.
 */
package progress.message.util;

import progress.message.jimpl.DestUtil;
import progress.message.zclient.ISubject;
import progress.message.zclient.Subject;

public class DestinationInfo 
{
    private String  m_routing     = null;
    private String  m_queuePrefix = "";
    private String  m_subject;
    private boolean m_isRemoteTopic = false;
    
    public DestinationInfo(String destString, String localRoutingNodeName)
    {
        if (destString.startsWith("$Q."))
        {
            m_queuePrefix = "$Q.";
            destString = destString.substring("$Q.".length());
        }
        m_routing = DestUtil.getRoutingName(destString);
        m_subject = DestUtil.getDestinationName(destString);

        // Remote only for a topic whose routing name is non-empty and differs from
        // localRoutingNodeName; "$Q." strings are never remote.
        if ((m_queuePrefix.length() == 0) && 
            (m_routing != null) && 
            (m_routing.length() > 0) && 
            (! m_routing.equals(localRoutingNodeName)))
        {
            m_isRemoteTopic = true;
        }
    }
    
    public String getFullSubject()
    {
        // Puts the "$Q." prefix back for queues.
        return m_queuePrefix + m_subject;
    }
    
    public String getSubject()
    {
        return m_subject;
    }

    public ISubject getISubject()
    {
        return new Subject(m_queuePrefix + m_subject);
    }
    
    public String getRouting()
    {
        return m_routing;
    }

    public boolean isRemoteTopic()
    {
        return m_isRemoteTopic;
    }

    public boolean isQueue()
    {
        return m_queuePrefix.length() > 0;
    }

}
