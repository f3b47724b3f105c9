/*
 * Converts a JMS message, or a single multipart message part, into XML, given either as a DOM
 * document or as a string.
 */
package com.bradetec.util.msgutil;

import javax.jms.Message;

import org.w3c.dom.Document;

import progress.message.jclient.Part;

public interface JMSMessageToXmlConverter
{

    public Document getAsDocument(Message msg) throws ConverterException;

    public Document getAsDocument(Part msgPart) throws ConverterException;

    public String getAsString(Message msg) throws ConverterException;

    public String getAsString(Part msgPart) throws ConverterException;

}
