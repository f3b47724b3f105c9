package com.bradetec.util.msgutil.impl;

import java.io.InputStream;

import javax.jms.Message;

import org.w3c.dom.Document;

import com.bradetec.util.msgutil.ConverterException;
import com.bradetec.util.msgutil.XmlToJMSMessageConverter;

import progress.message.jclient.Part;

/**
 * Builds messages and parts from XML: the inverse of JMSMessageToXmlConverterImpl.
 */
public class XmlToJMSMessageConverterImpl implements XmlToJMSMessageConverter
{
    public boolean isMessage(Document doc)
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public Message createMessage(Document doc) throws ConverterException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public Message createMessage(InputStream inStream) throws ConverterException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public Message createMessage(String msgXml) throws ConverterException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public Part createMessagePart(Document doc) throws ConverterException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public Part createMessagePart(InputStream inStream) throws ConverterException
    {
        throw new UnsupportedOperationException("placeholder");
    }

    public Part createMessagePart(String partXml) throws ConverterException
    {
        throw new UnsupportedOperationException("placeholder");
    }
}
