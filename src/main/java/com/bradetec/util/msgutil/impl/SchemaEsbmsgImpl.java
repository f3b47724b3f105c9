/*
 * Builds DOM elements for one message format: a root element tagged esbmsg that carries the
 * message type, plus part, body, header and property elements. All are created in the URI
 * namespace on the caller's document but are not attached to it. The tag returned by
 * messageLocalName matches the root made by createMessageElement, and part and body content is
 * flagged for CDATA wrapping.
 */
package com.bradetec.util.msgutil.impl;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SchemaEsbmsgImpl implements Schema
{    
    /**
     * Namespace key that SchemaFactory.newSchema(String) compares against to pick this schema.
     */
    public static final String URI = "http://bradetec.com/tools/esbmsg/namespace";

    public SchemaEsbmsgImpl()
    {    
    }

    public String getNamespace()
    {
        return URI;
    }

    public Element createMessageElement(Document doc, MessageType messageType)
    {
        Element elem = doc.createElementNS(URI, "esbmsg");
        // The type attribute holds messageType's toString text; a null messageType throws
        // NullPointerException here.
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
        // destType is optional; when it is null the attribute is left off.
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
        // javaType is not supported
        
        return newElementNode;
    }
    
    public String messageLocalName()
    {
        return "esbmsg";
    }

    public boolean useCDATAForPartAndBodyContent()
    {
        return true;
    }
}
