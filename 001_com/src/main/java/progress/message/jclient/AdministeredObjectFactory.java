package progress.message.jclient;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;

/**
 * Rebuilds an administered object, such as a TopicConnectionFactory, from its JNDI Reference.
 */
public class AdministeredObjectFactory implements ObjectFactory
{
    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) throws Exception
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
