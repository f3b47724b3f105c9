/*
 * Holds one name/value entry read from XML, with an optional destination type and Java type, and
 * parses such entries out of an element.
 */
package com.bradetec.util.msgutil.impl;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HeaderType
{
    private final String m_name;
    private final String m_value;
    private final String m_destType;
    private final String m_javaType;

    /**
     * Instances are made only through parse or by other code in this package.
     */
    HeaderType(String name, String value, String destType, String javaType)
    {
        m_name = name;
        m_value = value;
        m_destType = destType;
        m_javaType = javaType;
    }

    public String getName()
    {
        return m_name;
    }

    public String getValue()
    {
        return m_value;
    }

    public String getDestType()
    {
        return m_destType;
    }

    public String getJavaType()
    {
        return m_javaType;
    }

    /**
     * Looks only at the element's direct children whose local name is "header" or "property", in
     * document order; deeper descendants and other elements are skipped.
     */
    public static ArrayList<HeaderType> parse(Element element)
    {
        ArrayList<HeaderType> entries = new ArrayList<HeaderType>();

        final NodeList children = element.getChildNodes();
        final int childrenCount = children.getLength();
        for (int i = 0; i < childrenCount; ++i) {

            if (children.item(i) instanceof Element) {
                Element child = (Element) children.item(i);
                if (child.getLocalName().equals("header") || child.getLocalName().equals("property")) {
                    // Missing attributes come back from the DOM as empty strings, not null, so an
                    // entry such as <header name="JMSPriority" value="4"/> yields destType "" and
                    // javaType "".
                    String name = child.getAttribute("name");
                    String value = child.getAttribute("value");
                    String destType = child.getAttribute("destType");
                    String javaType = child.getAttribute("javaType");
                    entries.add(new HeaderType(name, value, destType, javaType));
                }
            }
        }

        return entries;
    }

}
