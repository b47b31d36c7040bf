package com.ralnoro.analytics.ph.rt.act.webservice.client.soa.provider;

import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Response;

import org.apache.xmlbeans.XmlObject;

/**
 * A provider is used to submit an XML message to a target service. If a binding operation specifies
 * a binding namespace transport (soap or http binding) it must be specified when an operation is
 * added to a client can be invoked. <p/>
 * 
 * A Provider implementation implements the http specifics being used to submit the message and
 * return the response. <p/>
 * The Provider may be supplied by default on an operation instance or specified separately if
 * customization is made and a user supplied implementation is being used.<p/>
 * 
 */
public interface Provider {

    /**
     * For the given implementation does it support the binding transport that was specified in the
     * wsdl document.
     * 
     * @return true if the binding transport is supported, otherwise false.
     */
    public boolean supportsBindingTransport();

    /**
     * Sets the service endpoint address for the port representing the underlying service.
     * 
     * @param endpointAddress wsdl soap:address for the port being overridden.
     */
    public void setEndpointAddress(String endpointAddress);


    /**
     * Returns the service endpoint address being used for submitting the request.
     * 
     * @return endpointAddress wsdl soap:address for the port being used.
     */

    public String getEndpointAddress();



    /**
     * Submits the XML message to a target service as an envelope.
     * 
     * @param soapBody to include in the envelope body for submission.
     * @return Response from the service being invoked.
     */
    public Response submit(XmlObject soapBody);
}
