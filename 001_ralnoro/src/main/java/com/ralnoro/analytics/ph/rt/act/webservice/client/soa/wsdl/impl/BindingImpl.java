/*
 * Wraps the WSDL binding behind a port and records the SOAP transport URI and style from its
 * soap:binding element, when that element exists. It is built from a PortImpl, whose javax.wsdl
 * Port supplies the binding, and each getOperation call builds a fresh OperationImpl that reads
 * this binding.
 */
package com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.impl;

import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Binding;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Operation;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Port;

import java.util.List;

import javax.wsdl.extensions.soap.SOAPBinding;

public class BindingImpl implements Binding {
    private Port _port;
    private javax.wsdl.Binding _wsdlBinding;
    private String _soapBindingTransportURI;
    private String _soapBindingStyle;
    
    private BindingImpl() {}
    
    public BindingImpl(Port port) {
        _port = port;
        init(port);
    }
    
    private void init(Port port) {
        // The cast means the port must be a PortImpl; any other Port implementation fails here
        // with a ClassCastException.
        javax.wsdl.Port wsdlPort = ((PortImpl)port).getWsdlPort();
        
        _wsdlBinding = wsdlPort.getBinding();
        
        List exElems = _wsdlBinding.getExtensibilityElements();
        SOAPBinding soapBinding = (SOAPBinding)WsdlUtils.getExtensibilityElement(exElems, SOAPBinding.class);
        // Without a soap:binding extension, both the transport URI and the style stay null.
        if (soapBinding != null) {
            _soapBindingTransportURI = soapBinding.getTransportURI();
            _soapBindingStyle = soapBinding.getStyle();
        }
    }
    
    public Port getPort() {
        return _port;
    }
    
    public javax.wsdl.Binding getWsdlBinding() {
        return _wsdlBinding;
    }

    public String getSoapBindingTransportURI() {
        return _soapBindingTransportURI;
    }

    public String getSoapBindingStyle() {
        return _soapBindingStyle;
    }

    /**
     * Nothing is cached: each call constructs a new OperationImpl, which throws if the binding has
     * no operation of that name.
     */
    public Operation getOperation(String operationName) {
        return new OperationImpl(this, operationName);
    }
}
