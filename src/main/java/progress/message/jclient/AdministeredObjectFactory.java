package progress.message.jclient;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Rebuilds an administered object, such as a TopicConnectionFactory, from its JNDI Reference.
 */
public class AdministeredObjectFactory implements ObjectFactory {
    /** Settings whose values are Boolean, Integer or Long in env; the others are Strings. */
    private static final List BOOLEAN_SETTINGS = Arrays.asList(new String[] {
        ConnectionFactory.SEQUENTIAL, ConnectionFactory.LOAD_BALANCING, ConnectionFactory.PERSISTENT_DELIVERY,
        ConnectionFactory.SELECTOR_AT_BROKER, ConnectionFactory.DURABLE_MESSAGE_ORDER });
    private static final List INTEGER_SETTINGS = Arrays.asList(new String[] {
        ConnectionFactory.BROKER_PORT, ConnectionFactory.MONITOR_INTERVAL, ConnectionFactory.DEFAULT_TXN_BATCH_SIZE });
    private static final List LONG_SETTINGS = Arrays.asList(new String[] {
        ConnectionFactory.PING_INTERVAL, ConnectionFactory.INITIAL_CONNECT_TIMEOUT,
        ConnectionFactory.FAULT_TOLERANT_RECONNECT_TIMEOUT });

    /**
     * Rebuilds a TopicConnectionFactory from a Reference that its getReference made, each
     * address being one setting; null for any other object, as ObjectFactory asks.
     */
    @Override
    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) throws Exception {
        if (!(obj instanceof Reference))
            return null;
        Reference ref = (Reference) obj;
        if (!TopicConnectionFactory.class.getName().equals(ref.getClassName()))
            return null;

        Hashtable env = new Hashtable();
        for (Enumeration e = ref.getAll(); e.hasMoreElements(); ) {
            RefAddr addr = (RefAddr) e.nextElement();
            String key = addr.getType();
            String text = (String) addr.getContent();
            if (text == null)
                continue;
            if (BOOLEAN_SETTINGS.contains(key))
                env.put(key, Boolean.valueOf(text));
            else if (INTEGER_SETTINGS.contains(key))
                env.put(key, Integer.valueOf(text));
            else if (LONG_SETTINGS.contains(key))
                env.put(key, Long.valueOf(text));
            else
                env.put(key, text);
        }
        return new TopicConnectionFactory(env);
    }
}
