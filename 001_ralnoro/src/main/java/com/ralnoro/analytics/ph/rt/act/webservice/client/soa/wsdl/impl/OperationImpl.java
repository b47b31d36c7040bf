/*
 * Resolves one named operation in a binding and keeps what a request needs from its WSDL: the
 * soapAction URI and style, and, for input and output, whether the body is SOAP-encoded, its
 * namespace and the message parts it carries. All of this is read once in the constructor, which
 * throws if the binding has no such operation. createRequest then pairs the operation with a
 * provider, defaulting to a console display, checks that the provider supports the transport, and
 * builds a RequestImpl from both.
 */
package com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.impl;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.provider.Provider;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.provider.impl.ConsoleDisplay;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Binding;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Operation;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Request;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Message;
import javax.wsdl.Part;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPOperation;

public class OperationImpl implements Operation {
    private String _name;
    private Binding _binding;
    private BindingOperation _wsdlBindingOperation;
    private String _soapOperationAction;
    private String _soapOperationStyle;
    private BindingInput _wsdlBindingInput;
    /**
     * True only when use is "encoded" and the SOAP encoding namespace is among the encoding
     * styles; it stays false for a literal body or when there is no soap:body.
     */
    private boolean _isInputSoapEncoded;
    private String _inputNamespaceURI;
    /**
     * Holds Part objects in body order; init fills it once and getInputParts hands back this same
     * list.
     */
    private List _inputParts = new ArrayList();
    private BindingOutput _wsdlBindingOutput;
    private boolean _isOutputSoapEncoded;
    private String _outputNamespaceURI;
    private List _outputParts = new ArrayList();
    
    private OperationImpl() {}
    
    public OperationImpl(Binding iface, String operationName) {
        _binding = iface;
        _name = operationName;
        init(iface, operationName);
    }
    
    private void init(Binding iface, String operationName) {
        // The cast requires the binding to be a BindingImpl so that the underlying javax.wsdl
        // binding can be reached.
        javax.wsdl.Binding binding = ((BindingImpl)iface).getWsdlBinding();
        
        // Input and output names are passed as null, so the lookup matches on the operation name
        // alone.
        _wsdlBindingOperation = binding.getBindingOperation(operationName, null, null);
        if (_wsdlBindingOperation == null) {
            throw new RTDMException("Operation not found.");
        }
        
        List exElems = _wsdlBindingOperation.getExtensibilityElements();
        SOAPOperation soapOperation = (SOAPOperation)WsdlUtils.getExtensibilityElement(exElems, SOAPOperation.class);
        // When there is no soap:operation element, the action and the style stay null.
        if (soapOperation != null) {
            _soapOperationAction = soapOperation.getSoapActionURI();
            _soapOperationStyle = soapOperation.getStyle();
        }
        
        _wsdlBindingInput = _wsdlBindingOperation.getBindingInput();
        
        exElems = _wsdlBindingInput.getExtensibilityElements();
        SOAPBody soapBody = (SOAPBody)WsdlUtils.getExtensibilityElement(exElems, SOAPBody.class);
        List inputParts = null;
        if (soapBody != null) {
            // Both checks must hold: use is compared case-insensitively, so "Encoded" also counts,
            // and the encoding styles must include the SOAP encoding namespace.
            if (soapBody.getUse() != null && soapBody.getUse().equalsIgnoreCase("encoded")
                    && soapBody.getEncodingStyles().contains("http://schemas.xmlsoap.org/soap/encoding/")) {
                _isInputSoapEncoded = true;
            }
            _inputNamespaceURI = soapBody.getNamespaceURI();
            // getParts yields the part names listed in the soap:body parts attribute, or null when
            // it names none.
            inputParts = soapBody.getParts();
        }
        Message message = _wsdlBindingOperation.getOperation().getInput().getMessage();
        // With no parts list, every part of the abstract input message is taken in its declared
        // order.
        if (inputParts == null) {
            _inputParts.addAll(message.getOrderedParts(null));
        } else {
            // Otherwise only the named parts are kept, in the order the soap:body lists them; for
            // parts "a c" on a message with parts a, b and c, the list holds a and then c.
            Iterator iter = inputParts.iterator();
            while (iter.hasNext()) {
                String partName = (String)iter.next();
                Part part = message.getPart(partName);
                _inputParts.add(part);
            }
        }
        
        _wsdlBindingOutput = _wsdlBindingOperation.getBindingOutput();
        // A binding operation without an output stops here, so the output encoded flag stays
        // false, the namespace null and the parts list empty.
        if (_wsdlBindingOutput == null) {
            return;
        }
        
        exElems = _wsdlBindingOutput.getExtensibilityElements();
        soapBody = (SOAPBody)WsdlUtils.getExtensibilityElement(exElems, SOAPBody.class);
        List outputParts = null;
        if (soapBody != null) {
            if (soapBody.getUse() != null && soapBody.getUse().equalsIgnoreCase("encoded")
                    && soapBody.getEncodingStyles().contains("http://schemas.xmlsoap.org/soap/encoding/")) {
                _isOutputSoapEncoded = true;
            }
            _outputNamespaceURI = soapBody.getNamespaceURI();
            outputParts = soapBody.getParts();
        }
        // Output parts are chosen by the same rule as input parts, against the output message.
        message = _wsdlBindingOperation.getOperation().getOutput().getMessage();
        if (outputParts == null) {
            _outputParts.addAll(message.getOrderedParts(null));
        } else {
            Iterator iter = outputParts.iterator();
            while (iter.hasNext()) {
                String partName = (String)iter.next();
                Part part = message.getPart(partName);
                _outputParts.add(part);
            }
        }
    }
    
    public String getName() {
        return _name;
    }
    
    public Binding getBinding() {
        return _binding;
    }
    
    public BindingOperation getWsdlBindingOperation() {
        return _wsdlBindingOperation;
    }
    
    public String getSoapOperationAction() {
        return _soapOperationAction;
    }

    public String getSoapOperationStyle() {
        return _soapOperationStyle;
    }

    public BindingInput getWsdlBindingInput() {
        return _wsdlBindingInput;
    }

    public boolean isInputSoapEncoded() {
        return _isInputSoapEncoded;
    }

    public String getInputNamespaceURI() {
        return _inputNamespaceURI;
    }

    public List getInputParts() {
        return _inputParts;
    }

    public BindingOutput getWsdlBindingOutput() {
        return _wsdlBindingOutput;
    }

    public boolean isOutputSoapEncoded() {
        return _isOutputSoapEncoded;
    }

    public String getOutputNamespaceURI() {
        return _outputNamespaceURI;
    }

    public List getOutputParts() {
        return _outputParts;
    }

    public Request createRequest(Provider provider) {
        // A null provider is replaced by a ConsoleDisplay built for this operation.
        if (provider == null) {
            provider = new ConsoleDisplay(this);
        }
        
        // The provider is checked before any request is built, so an unsupported transport fails
        // here rather than at submit time.
        if (!provider.supportsBindingTransport()) {
            throw new RTDMException("Provider does not support binding transport type.");
        }
        
        return new RequestImpl(this, provider);
    }
}
