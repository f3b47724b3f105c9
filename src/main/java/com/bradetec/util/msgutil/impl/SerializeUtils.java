package com.bradetec.util.msgutil.impl;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;

import javax.activation.MimeType;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Utility class to provide serialization methods
 */
public class SerializeUtils 
{

	/**
	 * Serializes given XML DOM node to XML string
	 * 
	 * @param node XML DOM node or element
	 * @return XML string
	 * @throws Exception
	 */
	public static String serializeNodeAsXml(Node node) throws Exception 
	{
		// A node owned by another document cannot be appended directly, so it is deep-copied into
		// an empty holder document first, and the source tree is left unchanged. A Document node
		// cannot be imported. Only a node that a document may hold as its child, such as an
		// element, can be appended.
		DocumentBuilder builder = BuilderFactory.newBuilder();
		
		Document holderDoc = builder.newDocument();
		Node importedNode = holderDoc.importNode(node, true);
		holderDoc.appendChild(importedNode);
		
		// Omit the XML declaration and do not indent
		return serializeAsXml(holderDoc, true, false);
	}

	/**
	 * Serializes given XML DOM document to XML string
	 * 
	 * @param doc XML document
	 * @return XML string
	 * @throws Exception
	 */
	public static String serializeAsXml(Document doc) throws Exception 
	{
		// The XML declaration is kept and indentation is turned on.
		return serializeAsXml(doc, false, true);
	}

	/**
	 * Serializes given XML DOM document to XML string
	 * 
	 * @param doc XML document
	 * @param omit specifies omit-xml-declaration
	 * @param indent specifies identation is set on or off
	 * @return XML string
	 * @throws Exception
	 */
	public static String serializeAsXml(Document doc, boolean omit,	boolean indent) throws Exception 
	{
		// the writer encodes as UTF-8 to match the declared output encoding
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintWriter out = new PrintWriter(new OutputStreamWriter(baos, "UTF-8"));

		DOMSource domSource = new DOMSource(doc);
		StreamResult streamResult = new StreamResult(out);

		// A new Transformer is built on every call, because a single instance is not safe to share
		// between threads.
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer serializer = tf.newTransformer();
		serializer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

		if (indent) {
			serializer.setOutputProperty(OutputKeys.INDENT, "yes");
		} else {
			serializer.setOutputProperty(OutputKeys.INDENT, "no");
		}

		if (omit) {
			serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		} else {
			serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
		}

		serializer.transform(domSource, streamResult);
		// The writer buffers characters, so it must be flushed before the bytes are read. They are
		// decoded as UTF-8, the same charset the writer used.
		out.flush();
		return baos.toString("UTF-8");
	}

	/**
	 * Gets the string content of the input stream
	 * 
	 * The character set is taken from the given content type. If there is no
	 * charset set in the given content type, the system default character set is
	 * used to read the input stream
	 * 
	 * @param inputStream input stream
	 * @param contentType content type
	 * @return the string content
	 * @throws Exception
	 */
	public static String getTextContent(InputStream inputStream, String contentType) throws Exception 
	{
		try 
		{
			// Any failure, including an unknown charset, is rethrown with one message. The stream
			// is read to its end but is not closed here.
			InputStreamReader r = new InputStreamReader(inputStream, getCharset(contentType));
			BufferedReader br = new BufferedReader(r);
			
			StringBuffer buf = new StringBuffer();
			char[] cbuf = new char[4096];
			int i = 0;
			// Reads 4096 characters at a time until end of stream, so an empty stream returns "".
			while ((i = br.read(cbuf, 0, cbuf.length)) != -1) 
			{
				buf.append(cbuf, 0, i);
			}
			return buf.toString();
		} 
		catch (Exception e) 
		{
			throw new Exception(
					"Not able to get Text content from file reference", e);
		}
	}

	/**
	 * Get bytes of the input stream
	 * 
	 * @param inputStream input stream
	 * @return bytes of the input stream
	 * @throws Exception
	 */
	public static byte[] getBinaryContent(InputStream inputStream) throws Exception 
	{
		try 
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int read = 0;
			byte[] buf = new byte[4096];
			// An empty stream gives a zero-length array. The stream is not closed here.
			while ((read = inputStream.read(buf)) != -1) 
			{
				out.write(buf, 0, read);
			}
			return out.toByteArray();
		} 
		catch (Exception e) 
		{
			throw new Exception("Not able to get Binary content from file reference",	e);
		}
	}

	/**
	 * Get the character set from the given content type
	 * 
	 * @param contentType content type
	 * @return Character set from the content type.
	 * 		If there is no charset set in the given content type, use the system
	 * default.
	 * @throws Exception
	 */
	public static Charset getCharset(String contentType) throws Exception 
	{
		try 
		{
			// For example, "text/xml; charset=ISO-8859-1" gives ISO-8859-1. A malformed content
			// type or an unsupported charset name ends in the wrapped exception.
			MimeType mimeType = new MimeType(contentType);
			String charset = mimeType.getParameter("charset");

			if (charset != null) 
			{
				return Charset.forName(charset);
			} 
			else 
			{
				// With no charset parameter, this uses the encoding of a new writer, which is the
				// platform default charset.
				charset = new OutputStreamWriter(new ByteArrayOutputStream())
						    .getEncoding();
				return Charset.forName(charset);
			}
		} 
		catch (Exception ex) 
		{
			throw new Exception("Not able to get charset", ex);
		}
	}
}
