/*
 * Selects one port of a WSDL service, either the only port when no name is given or the named one,
 * and keeps the endpoint address read from it. The address is held in its own field, which
 * setEndpointAddress overrides without changing the WSDL port object. Each getBinding call builds
 * a new BindingImpl from this port.
 */
package com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.impl;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Binding;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Port;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Service;

import java.util.Map;

public class PortImpl implements Port {
    private String _portName;
    private javax.wsdl.Port _wsdlPort;
    private Service _service;
    private String _endpointAddress;
    
    private PortImpl() {}
    
    public PortImpl(Service service) {
        this(service, null);
    }
    
    public PortImpl(Service service, String portName) {
        _service = service;
        init(service, portName);
    }
    
    private void init(Service service, String portName) {
        // The cast requires the service to be a ServiceImpl so that its javax.wsdl service can be
        // read.
        javax.wsdl.Service wsdlService = ((ServiceImpl)service).getWsdlService();
        
        Map portsMap = wsdlService.getPorts();

        // Without a name, the service must have exactly one port; zero ports and several ports
        // both raise the ambiguity error.
        if (portName == null) {
            if (portsMap.size() != 1) {
                throw new RTDMException("Port name ambiguity.");
            }
            _portName = (String)portsMap.keySet().iterator().next();
            _wsdlPort = (javax.wsdl.Port)portsMap.get(_portName);
        } else {
            _portName = portName;
            // A name not found among the service's ports gives a null lookup, which is reported as
            // not found.
            _wsdlPort = (javax.wsdl.Port)portsMap.get(_portName);
            if (_wsdlPort == null) {
                throw new RTDMException("Port not found.");
            }
        }
        
        // The address is read once here; later changes go only to this field.
        _endpointAddress = WsdlUtils.getEndpointAddress(_wsdlPort);
    }
    
    public String getName() {
        return _portName;
    }
    
    public javax.wsdl.Port getWsdlPort() {
        return _wsdlPort;
    }

    public String getEndpointAddress() {
        return _endpointAddress;
    }

    public void setEndpointAddress(String endpointAddress) {
        _endpointAddress = endpointAddress;
    }

    public Service getService() {
        return _service;
    }

    /**
     * Each call constructs and initializes a new BindingImpl rather than reusing one.
     */
    public Binding getBinding() {
        return new BindingImpl(this);
    }
}
