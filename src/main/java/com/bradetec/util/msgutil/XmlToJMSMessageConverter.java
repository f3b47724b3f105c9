/*
 * Builds JMS messages and multipart message parts from XML given as a DOM document, stream or
 * string, and reports whether a document describes a message.
 */
package com.bradetec.util.msgutil;

import java.io.InputStream;

import javax.jms.Message;

import org.w3c.dom.Document;

import progress.message.jclient.Part;

public interface XmlToJMSMessageConverter
{

    boolean isMessage(Document doc);

    Message createMessage(Document doc) throws ConverterException;

    Message createMessage(InputStream inStream) throws ConverterException;

    Message createMessage(String msgXml) throws ConverterException;

    Part createMessagePart(Document doc) throws ConverterException;

    Part createMessagePart(InputStream inStream) throws ConverterException;

    Part createMessagePart(String partXml) throws ConverterException;


}
