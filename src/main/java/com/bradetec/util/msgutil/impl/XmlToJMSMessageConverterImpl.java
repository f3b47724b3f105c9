/*
 * Parses XML from a string or a stream into a DOM, then turns it into a JMS message or a multipart
 * part. Every entry point first checks that the root's namespace maps to a schema. createMessage
 * then picks the message class from the root's type attribute, applies the headers and properties
 * from HeaderType.parse, and fills a text body or adds parts. Failures while building are wrapped
 * in ConverterException, so callers see one exception type.
 */
package com.bradetec.util.msgutil.impl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.bradetec.util.msgutil.ConverterException;
import com.bradetec.util.msgutil.XmlToJMSMessageConverter;

import progress.message.jclient.MultipartMessage;
import progress.message.jclient.Part;
import progress.message.jimpl.Queue;
import progress.message.jimpl.Topic;

/**
 * Builds messages and parts from XML: the inverse of JMSMessageToXmlConverterImpl. The schema
 * comes from the root element's namespace; headers and properties are the root's header and
 * property children, told apart by name, since a V1 document writes properties as headers.
 */
public class XmlToJMSMessageConverterImpl implements XmlToJMSMessageConverter
{
    /**
     * The namespace of xmlns declaration attributes; toPart uses it to skip them.
     */
    private static final String XMLNS_URI = "http://www.w3.org/2000/xmlns/";

    public boolean isMessage(Document doc)
    {
        Element root = doc.getDocumentElement();
        // A root with no namespace, or one for which newSchema returns null, is reported as not a
        // message rather than raising an exception as schemaOf does.
        Schema schema = root.getNamespaceURI() == null ? null : SchemaFactory.newSchema(root.getNamespaceURI());
        return schema != null && schema.messageLocalName().equals(root.getLocalName());
    }

    public Message createMessage(Document doc) throws ConverterException
    {
        Element root = doc.getDocumentElement();
        // Fails before anything is built when the namespace has no schema; the returned schema is
        // not otherwise used here.
        schemaOf(root);
        try
        {
            // A missing type attribute reaches lookup as an empty string, because DOM getAttribute
            // returns "" for an absent attribute.
            MessageType type = MessageType.lookup(root.getAttribute("type"));
            Message msg;
            if (type == MessageType.TEXT_MESSAGE)
                msg = new progress.message.jimpl.TextMessage();
            else if (type == MessageType.XML_MESSAGE)
                msg = new progress.message.jimpl.XMLMessage();
            else if (type == MessageType.MULTI_PART_MESSAGE)
                msg = new progress.message.jimpl.MultipartMessage();
            else
                // A root without a known type is the body element that other kinds convert to.
                msg = new progress.message.jimpl.Message();

            // Headers and properties are set before the body, for every message kind.
            for (HeaderType h : HeaderType.parse(root))
                setHeaderOrProperty(msg, h);

            // A message that is neither a TextMessage nor a MultipartMessage gets only headers and
            // properties.
            if (msg instanceof TextMessage)
            {
                // When there is no content element, the text is set to null.
                Element body = firstContentElement(root);
                ((TextMessage) msg).setText(body == null ? null : contentOf(body));
            }
            else if (msg instanceof MultipartMessage)
            {
                // Each part child becomes one part, in document order; other children are skipped.
                for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
                {
                    if (n instanceof Element && "part".equals(n.getLocalName()))
                        ((MultipartMessage) msg).addPart(toPart((Element) n));
                }
            }
            return msg;
        }
        catch (ConverterException e)
        {
            // Rethrown as it is, so the catch below does not wrap it a second time.
            throw e;
        }
        catch (Exception e)
        {
            // Number parsing, JMS and serialization errors all end up here; for example,
            // JMSPriority "high" fails in parseInt.
            throw new ConverterException("Not able to create Message from Document", e);
        }
    }

    public Message createMessage(InputStream inStream) throws ConverterException
    {
        return createMessage(parse(inStream));
    }

    public Message createMessage(String msgXml) throws ConverterException
    {
        return createMessage(parse(msgXml));
    }

    public Part createMessagePart(Document doc) throws ConverterException
    {
        Element root = doc.getDocumentElement();
        schemaOf(root);
        try
        {
            return toPart(root);
        }
        catch (Exception e)
        {
            throw new ConverterException("Not able to create Part from Document", e);
        }
    }

    public Part createMessagePart(InputStream inStream) throws ConverterException
    {
        return createMessagePart(parse(inStream));
    }

    public Part createMessagePart(String partXml) throws ConverterException
    {
        return createMessagePart(parse(partXml));
    }

    ///////////////// Private
    private Document parse(InputStream in) throws ConverterException
    {
        try
        {
            return BuilderFactory.newBuilder().parse(in);
        }
        catch (Exception e)
        {
            throw new ConverterException("Not able to parse XML", e);
        }
    }

    private Document parse(String xml) throws ConverterException
    {
        try
        {
            return parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            throw new ConverterException(e);
        }
    }

    private Schema schemaOf(Element root) throws ConverterException
    {
        String ns = root.getNamespaceURI();
        // Same lookup as in isMessage, but a miss is an error here.
        Schema schema = ns == null ? null : SchemaFactory.newSchema(ns);
        if (schema == null)
        {
            throw new ConverterException("Unknown namespace: " + ns);
        }
        return schema;
    }

    /**
     * The JMS headers that JMSMessageToXmlConverterImpl writes (and JMSType) go to their setters;
     * any other name is a property, typed by its javaType when it has one.
     */
    private void setHeaderOrProperty(Message msg, HeaderType h) throws JMSException
    {
        String name = h.getName();
        String value = h.getValue();
        // Header names are matched exactly, so "jmspriority" falls through and is set as a
        // property.
        if (name.equals("JMSDestination"))
            msg.setJMSDestination(toDestination(h));
        else if (name.equals("JMSReplyTo"))
            msg.setJMSReplyTo(toDestination(h));
        else if (name.equals("JMSDeliveryMode"))
            msg.setJMSDeliveryMode(Integer.parseInt(value));
        else if (name.equals("JMSMessageID"))
            msg.setJMSMessageID(value);
        else if (name.equals("JMSTimestamp"))
            msg.setJMSTimestamp(Long.parseLong(value));
        else if (name.equals("JMSCorrelationID"))
            msg.setJMSCorrelationID(value);
        else if (name.equals("JMSRedelivered"))
            msg.setJMSRedelivered(Boolean.valueOf(value).booleanValue());
        else if (name.equals("JMSExpiration"))
            msg.setJMSExpiration(Long.parseLong(value));
        else if (name.equals("JMSPriority"))
            msg.setJMSPriority(Integer.parseInt(value));
        else if (name.equals("JMSType"))
            msg.setJMSType(value);
        else
            msg.setObjectProperty(name, toPropertyValue(value, h.getJavaType()));
    }

    private javax.jms.Destination toDestination(HeaderType h)
    {
        // Only destType "Queue" gives a queue; any other value gives a topic.
        if ("Queue".equals(h.getDestType()))
            return new Queue(h.getValue());
        return new Topic(h.getValue());
    }

    private Object toPropertyValue(String value, String javaType)
    {
        // A type that is not listed, such as java.lang.String, leaves the value as text; for
        // example, "7" with java.lang.Short becomes Short 7, and bad text throws
        // NumberFormatException.
        if (javaType.equals("java.lang.Boolean"))
            return Boolean.valueOf(value);
        if (javaType.equals("java.lang.Byte"))
            return Byte.valueOf(value);
        if (javaType.equals("java.lang.Short"))
            return Short.valueOf(value);
        if (javaType.equals("java.lang.Integer"))
            return Integer.valueOf(value);
        if (javaType.equals("java.lang.Long"))
            return Long.valueOf(value);
        if (javaType.equals("java.lang.Float"))
            return Float.valueOf(value);
        if (javaType.equals("java.lang.Double"))
            return Double.valueOf(value);
        return value;
    }

    /**
     * The first child element that is neither a header nor a property: the body.
     */
    private Element firstContentElement(Element root)
    {
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
        {
            // Header and property children are skipped, so the first other element is taken as the
            // body.
            if (n instanceof Element && !"header".equals(n.getLocalName()) && !"property".equals(n.getLocalName()))
                return (Element) n;
        }
        return null;
    }

    /**
     * The embedded element serialized as XML when there is one, else the element's text.
     */
    private String contentOf(Element elem) throws Exception
    {
        for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling())
        {
            // Only the first child element is serialized; text nodes and later sibling elements
            // are ignored.
            if (n instanceof Element)
                return SerializeUtils.serializeNodeAsXml(n);
        }
        // getTextContent joins all the text below elem, and gives "" for an element with no
        // children.
        return elem.getTextContent();
    }

    /**
     * content-type and content-id become the part's Content-Type and Content-ID, every other
     * attribute (namespace declarations aside) a header field of its own.
     */
    private Part toPart(Element elem) throws Exception
    {
        // hasAttribute is checked because getAttribute would give "" rather than null for a
        // missing content-type.
        Part part = new Part(contentOf(elem), elem.hasAttribute("content-type") ? elem.getAttribute("content-type") : null);
        NamedNodeMap attrs = elem.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++)
        {
            Attr a = (Attr) attrs.item(i);
            // content-type has already gone into the constructor, and namespace declarations are
            // not header fields.
            if (XMLNS_URI.equals(a.getNamespaceURI()) || a.getName().equals("content-type"))
                continue;
            // content-id is set as the part's Content-ID rather than as a plain header field.
            if (a.getName().equals("content-id"))
                part.getHeader().setContentId(a.getValue());
            else
                part.getHeader().setHeaderField(a.getName(), a.getValue());
        }
        return part;
    }
}
