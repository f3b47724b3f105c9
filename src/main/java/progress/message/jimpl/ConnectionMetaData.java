package progress.message.jimpl;

import java.util.Enumeration;
import java.util.Vector;

import javax.jms.JMSException;

import progress.message.zclient.SessionConfig;

/**
 * Describes meta-data about this JMS provider.
 */
class ConnectionMetaData implements javax.jms.ConnectionMetaData {

    /**
     * Gets the JMS API version.
     *
     * @return The JMS API version.
     * @throws javax.jms.JMSException Thrown if error occurs.
     */
    @Override
    public String getJMSVersion() throws JMSException {
        // Must agree with the major and minor numbers below: "1.1" pairs with major 1 and minor 1.
        return "1.1";
    }

    /**
     * Gets the JMS API major version number.
     *
     * @return The JMS API major version number.
     * @throws javax.jms.JMSException Thrown if error occurs.
     */
    @Override
    public int getJMSMajorVersion() throws JMSException {
        return 1;
    }

    /**
     * Gets the JMS API minor version number.
     *
     * @return The JMS API minor version number.
     * @throws javax.jms.JMSException Thrown if error occurs.
     */
    @Override
    public int getJMSMinorVersion() throws JMSException {
        return 1;
    }

    /**
     * Gets the JMS provider name.
     *
     * @return The JMS provider name.
     * @throws javax.jms.JMSException Thrown if error occurs.
     */
    @Override
    public String getJMSProviderName() throws JMSException {
        // Fixed provider name. It does not change with the connection or configuration.
        return "SonicMQ/Java";
    }

    /**
     * Gets the JMS provider version.
     *
     * @return The JMS provider version.
     * @throws javax.jms.JMSException Thrown if error occurs.
     */
    @Override
    public String getProviderVersion() throws JMSException {
        // String concatenation appends " b" and the fixed build number 175 to the release name. A
        // release name R yields "R b175".
        return SessionConfig.RELEASE_NAME   + " b"+ 175;
    }

    /**
     * Gets the JMS provider major version number.
     *
     * @return The JMS provider major version number.
     * @throws javax.jms.JMSException Thrown if error occurs.
     */
    @Override
    public int getProviderMajorVersion() throws JMSException {
        // Major 10 and minor 0 together report 10.0, the same tag TopicConnectionFactory writes at
        // the start of its serialized form.
        return 10;
    }

    /**
     * Gets the JMS provider minor version number.
     *
     * @return The JMS provider minor version number.
     * @throws javax.jms.JMSException Thrown if error occurs.
     */
    @Override
    public int getProviderMinorVersion() throws JMSException {
        return 0;
    }

    /**
     * Returns an enumeration of the JMSX properties supported by this JMS
     * provider.
     *
     * @return An enumeration of JMSX properties supported.
     * @throws javax.jms.JMSException Thrown if error occurs.
     */
    @Override
    public Enumeration getJMSXPropertyNames() throws JMSException {
        // A new Vector is built on each call. Only these four JMSX properties are advertised as
        // supported.
        Vector list = new Vector();
        list.addElement("JMSXGroupID");
        list.addElement("JMSXGroupSeq");
        list.addElement("JMSXUserID");
        list.addElement("JMSXDeliveryCount");
        return list.elements();
    }
}
