package progress.message.jimpl;

import java.io.Serializable;

/**
 * A JMS queue by name.
 */
public class Queue implements javax.jms.Queue, Serializable {
    private String m_name;

    public Queue(String name) {
        m_name = name;
    }

    @Override
    public String getQueueName() {
        return m_name;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof Queue) && m_name.equals(((Queue) o).m_name);
    }

    @Override
    public int hashCode() {
        return m_name.hashCode();
    }
}
