/*
 * Creates converters in both directions, and every call returns a new instance. The overload
 * taking a schema URI selects a non-default schema for the message-to-XML direction.
 */
package com.bradetec.util.msgutil;

import com.bradetec.util.msgutil.impl.JMSMessageToXmlConverterImpl;
import com.bradetec.util.msgutil.impl.XmlToJMSMessageConverterImpl;

public class ConverterFactory
{

    public XmlToJMSMessageConverter newXmlToJMSMessageConverter()
    {
        return new XmlToJMSMessageConverterImpl();
    }

    public JMSMessageToXmlConverter newJMSMessageToXmlConverter()
    {
        return new JMSMessageToXmlConverterImpl();
    }

    public JMSMessageToXmlConverter newJMSMessageToXmlConverter(String schemaURI)
    {
        return new JMSMessageToXmlConverterImpl(schemaURI);
    }

}
