package com.ralnoro.analytics.ph.rt.act.webservice.client.soa.soap;

import javax.xml.namespace.QName;

/**
 * Names of the SOAP 1.1 envelope parts that the providers write around a request body and look
 * for in a reply.
 */
public final class SoapUtils {

    /**
     * The SOAP 1.1 envelope namespace.
     */
    public static final String SOAP_ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    private static final String SOAP_ENVELOPE_PREFIX = "soapenv";

    /**
     * QName equality ignores the prefix, so names in a reply match these by namespace and local
     * part, whatever prefix the reply uses.
     */
    public static final QName SOAP_ENVELOPE_QNAME = new QName(SOAP_ENVELOPE_NS, "Envelope", SOAP_ENVELOPE_PREFIX);

    public static final QName SOAP_BODY_QNAME = new QName(SOAP_ENVELOPE_NS, "Body", SOAP_ENVELOPE_PREFIX);

    private SoapUtils() {
    }
}
