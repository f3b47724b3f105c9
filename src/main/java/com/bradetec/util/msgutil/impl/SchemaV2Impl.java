/*
 * Builds DOM elements for the default schema returned by SchemaFactory.newSchema(): root tag
 * sonicmsg with a type attribute, plus part, body, header and property elements in the URI
 * namespace. It is the only one of the three schemas that records a property's javaType, and it
 * turns off CDATA wrapping for part and body content.
 */
package com.bradetec.util.msgutil.impl;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SchemaV2Impl implements Schema
{    
    public static final String URI = "http://www.progress.com/sonic/sonicmsg";

    public SchemaV2Impl()
    {    
    }

    public String getNamespace()
    {
        return URI;
    }

    public Element createMessageElement(Document doc, MessageType messageType)
    {
        Element elem = doc.createElementNS(URI, "sonicmsg");
        // type holds messageType.toString(); a null messageType throws NullPointerException.
        elem.setAttribute("type", messageType.toString());
        return elem;
    }
    
    public Element createPartElement(Document doc)
    {
        return doc.createElementNS(URI, "part");
    }
    
    public Element createBodyElement(Document doc)
    {
        return doc.createElementNS(URI, "body");
    }
    
    public Element createHeaderElement(Document doc, String name, String value, String destType)
    {
        Element newElementNode = doc.createElementNS(URI, "header");
        newElementNode.setAttribute("name", name);
        newElementNode.setAttribute("value", value);
        // destType is optional and is omitted when null.
        if (destType != null)
        {
            newElementNode.setAttribute("destType", destType);
        }
        
        return newElementNode;
    }
    
    public Element createPropertyElement(Document doc, String name, String value, String javaType)
    {
        Element newElementNode = doc.createElementNS(URI, "property");
        newElementNode.setAttribute("name", name);
        newElementNode.setAttribute("value", value);
        // javaType is optional and is omitted when null.
        if (javaType != null)
        {
            newElementNode.setAttribute("javaType", javaType);
        }
        
        return newElementNode;
    }
    
    public String messageLocalName()
    {
        return "sonicmsg";
    }

    public boolean useCDATAForPartAndBodyContent()
    {
        return false;
    }
}
