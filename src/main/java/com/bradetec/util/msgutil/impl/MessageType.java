/*
 * Names the four message kinds, each with the label used in XML. toString returns the label and
 * lookup turns a label back into its constant.
 */
package com.bradetec.util.msgutil.impl;

public enum MessageType
{
    MESSAGE("Message"),
    TEXT_MESSAGE("Text-Message"),
    XML_MESSAGE("XML-Message"),
    MULTI_PART_MESSAGE("Multipart-Message");
    
    private final String m_name;

    MessageType(String typ)
    {
        m_name = typ;
    }

    public String toString()
    {
        return m_name;
    }

    /**
     * Matching is exact and case-sensitive, so "text-message" returns null, and a null argument
     * throws NullPointerException.
     */
    public static MessageType lookup(String s)
    {
        if (s.equals(XML_MESSAGE.toString()))
        {
            return XML_MESSAGE;
        }
        if (s.equals(TEXT_MESSAGE.toString()))
        {
            return TEXT_MESSAGE;
        }
        if (s.equals(MULTI_PART_MESSAGE.toString()))
        {
            return MULTI_PART_MESSAGE;
        }
        if (s.equals(MESSAGE.toString()))
        {
            return MESSAGE;
        }
        return null;
    }

}
