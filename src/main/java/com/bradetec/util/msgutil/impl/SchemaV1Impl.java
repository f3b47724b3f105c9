/*
 * Builds DOM elements for the format under this URI, with root tag sbmsg and a type attribute, and
 * flags part and body content for CDATA wrapping. Unlike the other schemas it has no property
 * element: properties are written as header elements.
 */
package com.bradetec.util.msgutil.impl;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SchemaV1Impl implements Schema
{
    /**
     * Namespace key matched by SchemaFactory.newSchema(String).
     */
    public static final String URI = "http://www.bradetec.com/esbmsg/message";

    public SchemaV1Impl()
    {    
    }

    public String getNamespace()
    {
        return URI;
    }
    
    public Element createMessageElement(Document doc, MessageType messageType)
    {
        // The root tag must stay equal to the value messageLocalName() returns.
        Element elem = doc.createElementNS(URI, "sbmsg");
        elem.setAttribute("type", messageType.toString());
        return elem;
    }
    
    public Element createPartElement(Document doc)
    {
        return doc.createElementNS(URI, "part");
    }
    
    public Element createBodyElement(Document doc)
    {
        return doc.createElementNS(URI, "part");
    }
    
    public Element createHeaderElement(Document doc, String name, String value, String destType)
    {
        Element newElementNode = doc.createElementNS(URI, "header");
        newElementNode.setAttribute("name", name);
        newElementNode.setAttribute("value", value);
        if (destType != null)
        {
            newElementNode.setAttribute("destType", destType);
        }
        
        return newElementNode;
    }
    
    public Element createPropertyElement(Document doc, String name, String value, String javaType)
    {
        // Passes null as destType, so the resulting header carries only name and value, and
        // javaType is dropped.
        return createHeaderElement(doc, name, value, null);
    }
    
    public String messageLocalName()
    {
        return "sbmsg";
    }

    public boolean useCDATAForPartAndBodyContent()
    {
        return true;
    }
}
