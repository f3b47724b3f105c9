/*
 * Hands out DocumentBuilders from one shared factory that is configured once, when the class
 * loads. The factory is namespace aware and non-validating, and it is told not to fetch external
 * general or parameter entities or external DTDs.
 */
package com.bradetec.util.msgutil.impl;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class BuilderFactory
{

    private final static String VALIDATION_FEATURE_ID  = "http://xml.org/sax/features/validation";

    /**
     * Configured only in the static block; each newBuilder call creates a fresh builder from it,
     * so builders share settings but no parsing state.
     */
    private final static DocumentBuilderFactory s_factoryNonValidating;

    static {

        s_factoryNonValidating = DocumentBuilderFactory.newInstance();
        s_factoryNonValidating.setValidating(false);
        s_factoryNonValidating.setNamespaceAware(true);
        s_factoryNonValidating.setAttribute(VALIDATION_FEATURE_ID, Boolean.FALSE);

        // Do not resolve external entities or DTDs while parsing message content
        try {
            s_factoryNonValidating.setFeature("http://xml.org/sax/features/external-general-entities", false);
            s_factoryNonValidating.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            s_factoryNonValidating.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
    }


    public static DocumentBuilder newBuilder() throws ParserConfigurationException
    {
        return s_factoryNonValidating.newDocumentBuilder();
    }


}
