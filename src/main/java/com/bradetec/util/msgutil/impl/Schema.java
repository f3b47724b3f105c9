/*
 * Describes the XML vocabulary the converters write: its namespace, factory methods for message,
 * part, body, header and property elements, and whether part and body content go in as text.
 */
package com.bradetec.util.msgutil.impl;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface Schema
{
    String getNamespace();

    Element createMessageElement(Document doc, MessageType msgType);

    Element createPartElement(Document doc);

    Element createBodyElement(Document doc);

    Element createHeaderElement(Document doc, String hdrName, String hdrVal, String destType);

    Element createPropertyElement(Document doc, String propName, String propVal, String javaType);

    String messageLocalName();

    boolean useCDATAForPartAndBodyContent();

}
