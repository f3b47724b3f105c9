/*
 * Wraps a topic name as a serializable javax.jms.Topic; toString also returns the name, which
 * publisher error texts use.
 */
package progress.message.jimpl;

import java.io.Serializable;

/**
 * A JMS topic by name.
 */
public class Topic implements javax.jms.Topic, Serializable {
    private String m_name;

    public Topic(String name) {
        m_name = name;
    }

    @Override
    public String getTopicName() {
        return m_name;
    }

    @Override
    public String toString() {
        return m_name;
    }
}
