/*
 * Turns JMS messages and message parts into DOM documents, and those documents into XML strings.
 * Every public method goes through one of the two convert methods, which build a root element from
 * the Schema, add header and property elements and then body or part content, and any failure is
 * wrapped in ConverterException. Content is imported as parsed XML where it parses and is
 * otherwise stored as a text node. One DocumentBuilder, made at construction, builds every output
 * document and also parses embedded content.
 */
package com.bradetec.util.msgutil.impl;

import com.bradetec.util.msgutil.ConverterException;
import com.bradetec.util.msgutil.JMSMessageToXmlConverter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import progress.message.jclient.Header;
import progress.message.jclient.MultipartMessage;
import progress.message.jclient.Part;
import progress.message.jclient.XMLMessage;

public class JMSMessageToXmlConverterImpl implements JMSMessageToXmlConverter
{
    /**
     * Set only by a constructor; if construction failed these may stay null and m_initError is set
     * instead, which the convert methods check before using them.
     */
    private DocumentBuilder m_builder;
    private Schema m_schema;
    private Exception m_initError;

    /**
     * Constructs with default schema.
     */
    public JMSMessageToXmlConverterImpl()
    {
        try
        {
            m_builder = BuilderFactory.newBuilder();
            m_schema = SchemaFactory.newSchema();
        }
        catch (Exception e)
        {
            // Failures are printed and kept. Each later conversion then fails with a
            // ConverterException whose cause is this failure.
            m_initError = e;
            e.printStackTrace();
        }
    }

    /**
     * Constructs with non-default schema.
     */
    public JMSMessageToXmlConverterImpl(String schemaURI)
    {
        try
        {
            m_builder = BuilderFactory.newBuilder();
            // Same as the default constructor except that the schema is chosen by the given URI.
            m_schema = SchemaFactory.newSchema(schemaURI);
        }
        catch (Exception e)
        {
            m_initError = e;
            e.printStackTrace();
        }
    }

    /**
     * Any failure, including one left over from construction, is wrapped in a ConverterException
     * carrying this method's message.
     */
    public Document getAsDocument(Message msg) throws ConverterException
    {
        try
        {
            return convert(msg);
        }
        catch (Exception e)
        {
            throw new ConverterException("Not able to get Document representation of Message", e);
        }
    }

    public Document getAsDocument(Part part) throws ConverterException
    {
        try
        {
            return convert(part);
        }
        catch (Exception e)
        {
            throw new ConverterException("Not able to get Document representation of Part", e);
        }
    }

    public String getAsString(Message msg) throws ConverterException
    {
        try
        {
            Document document = convert(msg);
            // Conversion and serialization share one try, so an error in either one reports the
            // same message.
            return SerializeUtils.serializeAsXml(document);
        }
        catch (Exception e)
        {
            throw new ConverterException("Not able to get String representation of Message", e);
        }
    }

    public String getAsString(Part part) throws ConverterException
    {
        try
        {
            Document document = convert(part);
            return SerializeUtils.serializeAsXml(document);
        }
        catch (Exception e)
        {
            throw new ConverterException("Not able to get String representation of Part", e);
        }
    }

    ///////////////// Private
    private Document convert(Part part) throws Exception
    {
        // Rethrown on every call rather than only once, since construction did not complete and
        // the converter cannot work for its whole life.
        if (m_initError != null)
        {
            throw m_initError;
        }
        // A standalone part becomes a document whose root is the part element itself, with no
        // message wrapper, headers or properties.
        Document partDoc = m_builder.newDocument();

        Element msgPart = m_schema.createPartElement(partDoc);
        partDoc.appendChild(msgPart);

        setPartType(msgPart, part);

        return partDoc;
    }

    private Document convert(Message msg) throws Exception
    {
        if (m_initError != null)
        {
            throw m_initError;
        }
        Document msgDocument = m_builder.newDocument();
        Element msgElement;

        // MultipartMessage is tested first, then XMLMessage before TextMessage; for a message that
        // is an instance of more than one of these, the first match decides the element type and
        // body handling.
        if (msg instanceof MultipartMessage)
        {
            msgElement = m_schema.createMessageElement(msgDocument, MessageType.MULTI_PART_MESSAGE);
            // The root must be appended before setHeaders and setProperties, because both find it
            // as the document's first child.
            msgDocument.appendChild(msgElement);
            setHeaders(msgDocument, msg);
            setProperties(msgDocument, msg);
            MultipartMessage mpm = (MultipartMessage) msg;
            // Each part becomes its own part element under the root, after all header and property
            // elements, in part index order.
            for (int i = 0; i < mpm.getPartCount(); i++)
            {
                Element msgPart = m_schema.createPartElement(msgDocument);
                msgElement.appendChild(msgPart);
                Part part = mpm.getPart(i);
                setPartType(msgPart, part);
            }
        }
        else if (msg instanceof XMLMessage)
        {
            msgElement = m_schema.createMessageElement(msgDocument, MessageType.XML_MESSAGE);
            msgDocument.appendChild(msgElement);
            setHeaders(msgDocument, msg);
            setProperties(msgDocument, msg);
            Element bodyPart = m_schema.createBodyElement(msgDocument);
            msgElement.appendChild(bodyPart);
            // XML message text is tried as embedded XML, while the plain text message below is
            // always stored as a text node.
            setBodyType(bodyPart, ((XMLMessage) msg).getText(), "text/xml");
        }
        else if (msg instanceof TextMessage)
        {
            msgElement = m_schema.createMessageElement(msgDocument, MessageType.TEXT_MESSAGE);
            msgDocument.appendChild(msgElement);
            setHeaders(msgDocument, msg);
            setProperties(msgDocument, msg);
            Element bodyPart = m_schema.createBodyElement(msgDocument);
            msgElement.appendChild(bodyPart);
            setBodyType(bodyPart, ((TextMessage) msg).getText(), "text/plain");
        }
        else
        {
            // Any other message type gets the element from createBodyElement as its root, holding
            // only headers and properties; no body content is written.
            msgElement = m_schema.createBodyElement(msgDocument);
            msgDocument.appendChild(msgElement);
            setHeaders(msgDocument, msg);
            setProperties(msgDocument, msg);
        }

        return msgDocument;
    }

    private void setHeaders(Document msgDocument, Message msg) throws Exception
    {
        Element newElementNode, msgElement;
        msgElement = (Element) msgDocument.getFirstChild();
        // Map values are strings, or the Destination objects for JMSDestination and JMSReplyTo;
        // because HashMap iteration order is unspecified, header elements appear in no fixed
        // order.
        HashMap<String, Object> jmsHeaders = getJMSHeaders(msg);

        for (Iterator<String> iter = jmsHeaders.keySet().iterator(); iter.hasNext(); )
        {
            String hdrName = iter.next();
            Object valueObj = jmsHeaders.get(hdrName);
            if (valueObj == null)
            {
                continue;
            }
            String destType = null;
            String value = null;

            // A queue or topic is written as its name with destType set; anything else, including
            // a destination that is neither, is written through toString with a null destType.
            if (valueObj instanceof Queue)
            {
                destType = "Queue";
                value = ((Queue) valueObj).getQueueName();
            }
            else if (valueObj instanceof Topic)
            {
                destType = "Topic";
                value = ((Topic) valueObj).getTopicName();
            }
            else
            {
                value = valueObj.toString();
            }

            newElementNode = m_schema.createHeaderElement(msgDocument, hdrName, value, destType);
            msgElement.appendChild(newElementNode);
        }
    }

    @SuppressWarnings("unchecked")
    private void setProperties(Document msgDocument, Message msg) throws Exception
    {
        Element newElementNode, msgElement;
        msgElement = (Element) msgDocument.getFirstChild();

        for (Enumeration<String> iter = msg.getPropertyNames(); iter.hasMoreElements(); )
        {
            String propName = iter.nextElement();
            Object propObj = msg.getObjectProperty(propName);
            String value = propObj == null ? null : propObj.toString();
            // Properties whose value is null or whose string form is empty, such as a String
            // property set to "", produce no element.
            if (value == null || value.length() == 0)
            {
                continue;
            }
            String javaType = null;
            // Non-String values carry their class name. For example, an Integer 5 gives value "5"
            // and javaType "java.lang.Integer".
            if (!(propObj instanceof String))
            {
                javaType = propObj.getClass().getName();
            }
            newElementNode = m_schema.createPropertyElement(msgDocument, propName, value, javaType);
            msgElement.appendChild(newElementNode);

        }
    }

    private void setPartType(Element msgPart, Part part) throws Exception
    {
        Document document = msgPart.getOwnerDocument();

        // The content type comparison is exact and case-sensitive, so "Text/Plain" takes the else
        // branch and may be parsed as XML.
        if ("text/plain".equals(part.getHeader().getContentType()))
        {
            Node valueNode = document.createTextNode(coercePartContentToString(part));
            msgPart.appendChild(valueNode);
        }
        else
        {
            // When the schema asks for it, non-plain content is kept as a text node and the XML
            // parse is skipped.
            if (m_schema.useCDATAForPartAndBodyContent())
            {
                Node valueNode = document.createTextNode(coercePartContentToString(part));
                msgPart.appendChild(valueNode);
            }
            else
            {
                // import the content as xml if possible, else as text
                try
                {
                    // Content is re-encoded to UTF-8 first; if parsing fails for any reason, the
                    // whole content is stored as text instead, so a malformed XML part does not
                    // fail the conversion.
                    Document inner = m_builder.parse(coercePartContentToUTF8InputStream(part));
                    // importNode copies the parsed tree into the output document, since nodes
                    // owned by another document cannot be appended directly.
                    msgPart.appendChild(document.importNode(inner.getDocumentElement(), true));
                }
                catch (Exception e)
                {
                    Node valueNode = document.createTextNode(coercePartContentToString(part));
                    msgPart.appendChild(valueNode);
                }
            }
        }
        Header hdr = part.getHeader();
        Enumeration it = hdr.getHeaderFieldNames();
        // Content-ID and Content-Type are written under lowercase attribute names, and the loop
        // below skips those headers by their exact capitalised names so they are not written
        // twice.
        if (hdr.getContentId() != null)
        {
            msgPart.setAttribute("content-id", hdr.getContentId());
        }
        if (hdr.getContentType() != null)
        {
            msgPart.setAttribute("content-type", hdr.getContentType());
        }
        while (it.hasMoreElements())
        {
            String headerName = it.nextElement().toString();
            String headerVal = hdr.getHeaderField(headerName);
            if (headerName != null && headerVal != null)
            {
                if (!"Content-ID".equals(headerName) && !"Content-Type".equals(headerName))
                {
                    // Every other header field becomes an attribute under its own name; for
                    // example, a field named X-Order with value 7 gives X-Order="7". A name that
                    // is not a legal XML name makes setAttribute throw and fails the conversion.
                    msgPart.setAttribute(headerName, headerVal);
                }
            }
        }
    }

    private String coercePartContentToString(Part part) throws Exception
    {
        Object content = part.getContent();
        if (content instanceof String)
        {
            // String content is returned unchanged, so any charset named in the content type plays
            // no part.
            return (String) content;
        }
        // Non-String content is decoded with the charset of the part's content type (the platform's
        // when it names none).
        String contentType = part.getHeader().getContentType();
        return new String(part.getContentBytes(),
                          SerializeUtils.getCharset(contentType == null ? "text/plain" : contentType).name());
    }

    /**
     * Every path yields UTF-8 bytes: String content is encoded directly, UTF-8 content is streamed
     * as is, and content in any other charset is decoded and re-encoded. For example, the
     * ISO-8859-1 byte 0xE9 becomes the two bytes 0xC3 0xA9.
     */
    private InputStream coercePartContentToUTF8InputStream(Part part) throws Exception
    {
        Object content = part.getContent();
        if (content instanceof String)
        {
            return new ByteArrayInputStream(((String) content).getBytes("UTF-8"));
        }

        Charset ctCharset = SerializeUtils.getCharset(part.getHeader().getContentType());
        if (utf8CompatibleCharset(ctCharset))
        {
            return part.getInputStream();
        }

        String decodedContent = new String(part.getContentBytes(), ctCharset.name());
        return new ByteArrayInputStream(decodedContent.getBytes("UTF-8"));
    }

    private boolean utf8CompatibleCharset(Charset charset)
    {
        // Charset.compareTo compares canonical names ignoring case, so only UTF-8 itself matches;
        // US-ASCII content, though a subset of UTF-8, still takes the decode and re-encode path.
        return charset.compareTo(Charset.forName("utf-8")) == 0;
    }

    private void setBodyType(Element msgBody, String content, String contentType) throws Exception
    {
        Document document = msgBody.getOwnerDocument();

        // Only the exact literal "text/plain" skips parsing; the callers here pass either
        // "text/xml" or "text/plain".
        if (contentType.equals("text/plain"))
        {
            Node valueNode = document.createTextNode(content);
            msgBody.appendChild(valueNode);
        }
        else
        {
            // import the content as xml if possible, else as text
            try
            {
                Document inner = m_builder.parse(new ByteArrayInputStream(content.getBytes("UTF-8")));
                msgBody.appendChild(document.importNode(inner.getDocumentElement(), true));
            }
            catch (Exception e)
            {
                Node valueNode = document.createTextNode(content);
                msgBody.appendChild(valueNode);
            }
        }
        // Written on every path, including the text fallback, so a "text/xml" body that failed to
        // parse still carries "text/xml".
        msgBody.setAttribute("content-type", contentType);
    }

    /**
     * Object-valued headers are added only when they are non-null, while the primitive ones are
     * always present as strings; for example, priority 4 gives "4" and a message that was not
     * redelivered gives "false".
     */
    private HashMap<String, Object> getJMSHeaders(Message msg) throws JMSException
    {
        HashMap<String, Object> headers = new HashMap<String, Object>();

        if (msg.getJMSDestination() != null)
        {
            // Destinations stay as objects so that setHeaders can tell a queue from a topic.
            headers.put("JMSDestination", msg.getJMSDestination());
        }
        headers.put("JMSDeliveryMode", Integer.valueOf(msg.getJMSDeliveryMode()).toString());
        if (msg.getJMSMessageID() != null)
        {
            headers.put("JMSMessageID", msg.getJMSMessageID());
        }
        headers.put("JMSTimestamp", Long.valueOf(msg.getJMSTimestamp()).toString());
        if (msg.getJMSCorrelationID() != null)
        {
            headers.put("JMSCorrelationID", msg.getJMSCorrelationID());
        }
        if (msg.getJMSReplyTo() != null)
        {
            headers.put("JMSReplyTo", msg.getJMSReplyTo());
        }
        headers.put("JMSRedelivered", Boolean.valueOf(msg.getJMSRedelivered()).toString());
        headers.put("JMSExpiration", Long.valueOf(msg.getJMSExpiration()).toString());
        headers.put("JMSPriority", Integer.valueOf(msg.getJMSPriority()).toString());

        return headers;
    }

}
