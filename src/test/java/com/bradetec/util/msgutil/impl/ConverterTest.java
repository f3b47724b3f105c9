/*
 * Converts JMS messages and parts to XML with converters from ConverterFactory, under the default
 * V2 schema and under the V1 and ESB schemas, and reads the XML back with one
 * XmlToJMSMessageConverter. The tests either search the produced text or walk the DOM with two
 * helpers: one finds the nth child element with a given local name, the other finds the first
 * element whose name attribute matches. Conversions back start from strings, UTF-8 streams and
 * Documents, and the round trips compare message types, JMS headers, property types and order,
 * bodies and parts. Documents with an unknown or missing namespace, or broken XML, must raise
 * ConverterException.
 */
package com.bradetec.util.msgutil.impl;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;

import javax.jms.DeliveryMode;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.bradetec.util.msgutil.ConverterException;
import com.bradetec.util.msgutil.ConverterFactory;
import com.bradetec.util.msgutil.JMSMessageToXmlConverter;
import com.bradetec.util.msgutil.XmlToJMSMessageConverter;

import progress.message.jclient.MultipartMessage;
import progress.message.jclient.Part;
import progress.message.jimpl.BytesMessage;
import progress.message.jimpl.Queue;
import progress.message.jimpl.TextMessage;
import progress.message.jimpl.Topic;
import progress.message.jimpl.XMLMessage;

/**
 * Messages and parts to XML under each schema, and back.
 */
public class ConverterTest
{
    private final ConverterFactory m_factory = new ConverterFactory();
    /**
     * JUnit 4 builds a new test instance for each test method, so each test gets fresh converters.
     */
    private final XmlToJMSMessageConverter m_back = m_factory.newXmlToJMSMessageConverter();

    /**
     * The text holds <, > and &, so each schema's escaping is exercised; the headers mix a topic
     * destination with a queue reply-to.
     */
    private static TextMessage text() throws Exception
    {
        TextMessage t = new TextMessage();
        t.setText("a <b> & c");
        t.setJMSDestination(new Topic("a.b"));
        t.setJMSReplyTo(new Queue("q"));
        t.setJMSMessageID("ID:1");
        t.setJMSDeliveryMode(DeliveryMode.PERSISTENT);
        t.setJMSPriority(6);
        t.setIntProperty("n", 5);
        t.setStringProperty("s", "x");
        return t;
    }

    private static Element child(Element e, String localName, int index)
    {
        // Because of short-circuit evaluation, index counts down only on elements with the wanted
        // local name, so index 1 means the second such element; the result is null when there are
        // fewer.
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && n.getLocalName().equals(localName) && index-- == 0)
                return (Element) n;
        return null;
    }

    private static Element property(Element root, String elem, String name)
    {
        // Tries the nth matching child until child returns null, and returns the first one whose
        // name attribute equals name, or null if none does.
        for (int i = 0; child(root, elem, i) != null; i++)
            if (child(root, elem, i).getAttribute("name").equals(name))
                return child(root, elem, i);
        return null;
    }

    @Test
    public void textMessageToXmlUnderEachSchema() throws Exception
    {
        // The default converter writes the V2 schema: a sonicmsg root in SchemaV2Impl.URI.
        String s = m_factory.newJMSMessageToXmlConverter().getAsString(text());
        assertTrue(s, s.contains("<sonicmsg type=\"Text-Message\" xmlns=\"" + SchemaV2Impl.URI + "\">"));
        assertTrue(s, s.contains("<body content-type=\"text/plain\">a &lt;b&gt; &amp; c</body>"));
        assertTrue(s, s.contains("<header destType=\"Queue\" name=\"JMSReplyTo\" value=\"q\"/>"));
        assertTrue(s, s.contains("<property javaType=\"java.lang.Integer\" name=\"n\" value=\"5\"/>"));

        // Under V1 the root is sbmsg, the value of property n appears on a header element named n,
        // and the text sits in a part element.
        Element v1 = m_factory.newJMSMessageToXmlConverter(SchemaV1Impl.URI).getAsDocument(text()).getDocumentElement();
        assertEquals("sbmsg", v1.getLocalName());
        assertTrue(m_back.isMessage(v1.getOwnerDocument()));
        assertNull(child(v1, "property", 0));
        assertEquals("5", property(v1, "header", "n").getAttribute("value"));
        assertEquals("a <b> & c", child(v1, "part", 0).getTextContent());

        Element esb = m_factory.newJMSMessageToXmlConverter(SchemaEsbmsgImpl.URI).getAsDocument(text()).getDocumentElement();
        assertEquals("esbmsg", esb.getLocalName());
        // getAttribute returns an empty string for an absent attribute, so this checks that the
        // ESB schema writes properties without a javaType.
        assertEquals("", property(esb, "property", "n").getAttribute("javaType"));
        assertEquals("a <b> & c", child(esb, "body", 0).getTextContent());

        // any other kind: a body element holding headers and properties only
        BytesMessage b = new BytesMessage();
        b.writeInt(1);
        b.setLongProperty("l", 2L);
        // A bytes message gets a body root with a typed property and no content: the int written
        // to it does not appear.
        Element other = m_factory.newJMSMessageToXmlConverter().getAsDocument(b).getDocumentElement();
        assertEquals("body", other.getLocalName());
        assertEquals("java.lang.Long", property(other, "property", "l").getAttribute("javaType"));
        assertEquals("", other.getTextContent().trim());
    }

    @Test
    public void xmlContentIsEmbeddedUnlessTextMode() throws Exception
    {
        // Six parts: markup labelled as plain text, well-formed XML, Latin-1 bytes labelled with
        // their charset, malformed XML, XML behind a processing instruction, and Latin-1 plain
        // text.
        MultipartMessage m = new progress.message.jimpl.MultipartMessage();
        m.addPart(new Part("<p>plain</p>", "text/plain"));
        m.addPart(new Part("<doc>x</doc>", "text/xml"));
        m.addPart(new Part("<d>\u00e9</d>".getBytes("ISO-8859-1"), "text/xml; charset=ISO-8859-1"));
        m.addPart(new Part("not <xml", "text/xml"));
        m.addPart(new Part("<?pi x?><doc>y</doc>", "text/xml"));
        m.addPart(new Part("caf\u00e9".getBytes("ISO-8859-1"), "text/plain; charset=ISO-8859-1"));

        Element v2 = m_factory.newJMSMessageToXmlConverter().getAsDocument(m).getDocumentElement();
        // Plain text stays text, even when it looks like markup.
        assertNull(child(child(v2, "part", 0), "p", 0));
        assertEquals("x", child(child(v2, "part", 1), "doc", 0).getTextContent());
        // The bytes are decoded with the charset parameter before parsing, which gives é inside
        // the embedded element.
        assertEquals("\u00e9", child(child(v2, "part", 2), "d", 0).getTextContent());
        // Content labelled text/xml that does not parse falls back to text.
        assertEquals("not <xml", child(v2, "part", 3).getTextContent());
        // A processing instruction ahead of the root does not stop the root from being embedded.
        assertEquals("y", child(child(v2, "part", 4), "doc", 0).getTextContent());
        assertEquals("caf\u00e9", child(v2, "part", 5).getTextContent());

        Element esb = m_factory.newJMSMessageToXmlConverter(SchemaEsbmsgImpl.URI).getAsDocument(m).getDocumentElement();
        // Under the ESB schema, XML parts stay as escaped text instead of becoming child elements.
        assertNull(child(child(esb, "part", 1), "doc", 0));
        assertEquals("<doc>x</doc>", child(esb, "part", 1).getTextContent());

        XMLMessage x = new XMLMessage();
        x.setText("<order><item>pen</item></order>");
        Element xb = child(m_factory.newJMSMessageToXmlConverter().getAsDocument(x).getDocumentElement(), "body", 0);
        // An XMLMessage body is labelled text/xml and its root is embedded; a leading comment is
        // skipped in the same way as a processing instruction.
        assertEquals("text/xml", xb.getAttribute("content-type"));
        assertEquals("pen", child(child(xb, "order", 0), "item", 0).getTextContent());
        x.setText("<!-- c --><order>ink</order>");
        xb = child(m_factory.newJMSMessageToXmlConverter().getAsDocument(x).getDocumentElement(), "body", 0);
        assertEquals("ink", child(xb, "order", 0).getTextContent());
    }

    @Test
    public void partToXmlAndBack() throws Exception
    {
        Part p = new Part("<doc>x</doc>", "text/xml");
        p.getHeader().setContentId("c1");
        p.getHeader().setHeaderField("X-Note", "n");
        JMSMessageToXmlConverter c = m_factory.newJMSMessageToXmlConverter();
        String s = c.getAsString(p);
        // The part's content-id, its extra header field and its content type all become attributes
        // of the part element.
        assertTrue(s, s.contains("<part X-Note=\"n\" content-id=\"c1\" content-type=\"text/xml\""));

        // createMessagePart accepts the string form here and a Document just below.
        Part back = m_back.createMessagePart(s);
        assertEquals("<doc>x</doc>", back.getContent());
        assertEquals("text/xml", back.getHeader().getContentType());
        assertEquals("c1", back.getHeader().getContentId());
        assertEquals("n", back.getHeader().getHeaderField("X-Note"));
        // Plain-text content comes back unchanged, markup included.
        Part plain = m_back.createMessagePart(c.getAsDocument(new Part("<p/>", "text/plain")));
        assertEquals("<p/>", plain.getContent());
    }

    @Test
    public void messageFromStringStreamAndDocument() throws Exception
    {
        String s = m_factory.newJMSMessageToXmlConverter().getAsString(text());
        TextMessage fromString = (TextMessage) m_back.createMessage(s);
        // The stream form reads the UTF-8 bytes of the same string.
        TextMessage fromStream = (TextMessage) m_back.createMessage(new ByteArrayInputStream(s.getBytes("UTF-8")));
        assertEquals("a <b> & c", fromString.getText());
        assertEquals("a <b> & c", fromStream.getText());
        // The property keeps its Integer type: 5 is boxed to an Integer, which must equal the
        // returned object.
        assertEquals(5, fromStream.getObjectProperty("n"));

        Document doc = m_factory.newJMSMessageToXmlConverter().getAsDocument(text());
        assertTrue(m_back.isMessage(doc));
        // A document holding a part is not a message.
        assertFalse(m_back.isMessage(m_factory.newJMSMessageToXmlConverter().getAsDocument(new Part("x", "text/plain"))));

        // V1 writes properties as headers: they come back as String properties
        javax.jms.Message v1 = m_back.createMessage(m_factory.newJMSMessageToXmlConverter(SchemaV1Impl.URI).getAsString(text()));
        assertEquals("5", v1.getObjectProperty("n"));
        // The topic destination survives V1 as well.
        assertEquals("a.b", ((javax.jms.Topic) v1.getJMSDestination()).getTopicName());
        assertEquals("a <b> & c", ((TextMessage) v1).getText());
    }

    @Test
    public void refusedDocuments()
    {
        // Three inputs: an unknown namespace, no namespace at all, and V2 XML cut off before its
        // end tags.
        String[] bad = { "<sonicmsg xmlns='urn:unknown' type='Text-Message'/>", "<sonicmsg type='Text-Message'/>",
            "<sonicmsg xmlns='" + SchemaV2Impl.URI + "'><body>" };
        for (String xml : bad)
        {
            try
            {
                m_back.createMessage(xml);
                // fail throws an AssertionError, which the ConverterException catch does not
                // catch, so a document that converts fails the test.
                fail(xml);
            }
            catch (ConverterException expected)
            {
            }
        }
    }

    @Test
    public void roundTripKeepsTypeHeadersPropertiesBodyAndParts() throws Exception
    {
        // The XMLMessage carries every header set below plus a boolean and a float property, and
        // it is converted through a Document.
        XMLMessage x = new XMLMessage();
        x.setText("<order><item>pen</item></order>");
        x.setJMSCorrelationID("corr");
        x.setJMSExpiration(777L);
        x.setJMSRedelivered(true);
        x.setJMSTimestamp(55L);
        x.setBooleanProperty("b", true);
        x.setFloatProperty("f", 1.5f);
        JMSMessageToXmlConverter c = m_factory.newJMSMessageToXmlConverter();
        XMLMessage rx = (XMLMessage) m_back.createMessage(c.getAsDocument(x));
        assertEquals(x.getText(), rx.getText());
        assertEquals("corr", rx.getJMSCorrelationID());
        assertEquals(777L, rx.getJMSExpiration());
        assertTrue(rx.getJMSRedelivered());
        assertEquals(55L, rx.getJMSTimestamp());
        // Boolean and Float properties come back with their Java types, not as strings.
        assertEquals(Boolean.TRUE, rx.getObjectProperty("b"));
        assertEquals(Float.valueOf(1.5f), rx.getObjectProperty("f"));

        TextMessage rt = (TextMessage) m_back.createMessage(c.getAsDocument(text()));
        assertEquals("q", ((javax.jms.Queue) rt.getJMSReplyTo()).getQueueName());
        assertEquals("ID:1", rt.getJMSMessageID());
        assertEquals(DeliveryMode.PERSISTENT, rt.getJMSDeliveryMode());
        assertEquals(6, rt.getJMSPriority());
        // Property names come back in the order they were set.
        assertEquals(Arrays.asList("n", "s"), Collections.list(rt.getPropertyNames()));

        MultipartMessage m = new progress.message.jimpl.MultipartMessage();
        m.addPart(new Part("one", "text/plain"));
        m.addPart(new Part("<two/>", "text/xml"));
        // Multipart messages round-trip through the string form, keeping the part count, the
        // order, the content and the content type.
        MultipartMessage rm = (MultipartMessage) m_back.createMessage(c.getAsString(m));
        assertEquals(2, rm.getPartCount());
        assertEquals("one", rm.getPart(0).getContent());
        assertEquals("<two/>", rm.getPart(1).getContent());
        assertEquals("text/xml", rm.getPart(1).getHeader().getContentType());
    }
}
