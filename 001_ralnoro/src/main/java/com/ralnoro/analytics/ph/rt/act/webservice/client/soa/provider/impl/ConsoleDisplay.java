/*
 * Wraps a SOAP body in an Envelope and prints the XML to standard output instead of sending it,
 * for debugging. supportsBindingTransport prefix-matches the operation's binding transport URI
 * against Supported_Transport_Bindings. The endpoint address is only stored and returned, and
 * submit always returns null because no call is made.
 */
package com.ralnoro.analytics.ph.rt.act.webservice.client.soa.provider.impl;

import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.provider.Provider;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.soap.SoapUtils;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Binding;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Operation;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Response;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.impl.BindingImpl;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.impl.OperationImpl;

import java.io.IOException;
import java.io.StringWriter;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * An implementation of the Provider interface that will print to the system console the XML
 * representation of the Envelope along with its payload for debugging purposes.
 * <p/>
 */
public class ConsoleDisplay implements Provider {

    /**
     * Cast from the Operation given to the public constructor, so any other Operation
     * implementation fails there with a ClassCastException.
     */
    private OperationImpl _op;
    private String _endpointAddress;

    /**
     * Matched as a prefix, so any transport URI that starts with one of these entries counts as
     * supported.
     */
    public static String[] Supported_Transport_Bindings = {"http://schemas.xmlsoap.org/soap/http"};

    private ConsoleDisplay() {
        // required access declaration.
    }

    public ConsoleDisplay(Operation op) {
        super();
        _op = (OperationImpl) op;
    }


    public boolean supportsBindingTransport() {
        boolean supportsBinding = false;

        Binding binding = _op.getBinding();
        String soapBindingTransportURI = ((BindingImpl) binding).getSoapBindingTransportURI();
        // A binding with no SOAP transport URI is reported as unsupported instead of failing in
        // startsWith.
        if (soapBindingTransportURI == null) {
            return supportsBinding;
        }
        for (int i = 0; i < Supported_Transport_Bindings.length; i++) {
            if (soapBindingTransportURI.startsWith(Supported_Transport_Bindings[i])) {
                supportsBinding = true;
                break;
            }
        }

        return supportsBinding;
    }

    public void setEndpointAddress(String endpointAddress) {
        _endpointAddress = endpointAddress;
    }

    public String getEndpointAddress() {
        return _endpointAddress;

    }


    public Response submit(XmlObject soapBody) {

        Response response = null;
        XmlObject envelope = XmlObject.Factory.newInstance();

        XmlCursor envCursor = envelope.newCursor();
        // Steps past the empty document's start token so the Envelope becomes the root element.
        envCursor.toNextToken();
        envCursor.beginElement(SoapUtils.SOAP_ENVELOPE_QNAME);
        envCursor.insertNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        envCursor.insertNamespace("xsd", "http://www.w3.org/2001/XMLSchema");
        envCursor.toFirstChild();
        envCursor.beginElement(SoapUtils.SOAP_BODY_QNAME);
        envCursor.toFirstChild();

        XmlCursor bodyCursor = soapBody.newCursor();
        // Moves off the body document's start token so the copy begins at its root element rather
        // than the document node.
        bodyCursor.toNextToken();
        // Copies the payload into the envelope and leaves soapBody itself unchanged.
        bodyCursor.copyXml(envCursor);

        StringWriter writer = new StringWriter();

        XmlOptions options = new XmlOptions();
        options.setSavePrettyPrint();
        options.setSavePrettyPrintIndent(3);
        options.setSaveNoXmlDecl();
        // Moves namespace declarations as high as possible, toward the Envelope, instead of
        // repeating them on nested elements.
        options.setSaveAggressiveNamespaces();
        try {
            envelope.save(writer, options);
        } catch (IOException ioe) {
            // A save error is only printed, and whatever text was written still goes to the
            // console.
            ioe.printStackTrace();
        }
        String requestContent = writer.toString();

        System.out.println(requestContent);


        // Still null here, since nothing is ever sent or read back.
        return response;
    }

}
