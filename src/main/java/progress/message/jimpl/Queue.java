/*
 * Wraps a queue name as a serializable javax.jms.Queue, and getQueueName returns it unchanged.
 */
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
}
