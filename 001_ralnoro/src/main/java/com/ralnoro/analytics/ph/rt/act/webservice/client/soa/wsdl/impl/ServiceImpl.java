package com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.impl;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Port;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Service;

import java.util.Map;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaTypeLoader;

/**
 * Implementation of the internal Service object.
 * <p>
 *
 */
public class ServiceImpl implements Service
{

    private QName _serviceQName;
    private javax.wsdl.Service _wsdlService;
    private Definition _wsdlDefinition;
    private SchemaTypeLoader _schemaTypes;

    /**
     * The private no-argument constructor prevents creating a service without a definition.
     */
    @SuppressWarnings("unused")
    private ServiceImpl() {
        // Purposely left blank.
    }

    /**
     * Constructor.
     * <p>
     * &nbsp;&nbsp;&#8226;&nbsp;<em>wsdlDefinition</em> Reference to the WSDL definition
     * that describes the web service.
     * &nbsp;&nbsp;&#8226;&nbsp;<em>schemaTypes</em> Reference to the schema type loader
     * used to obtain references to the schema types used in this WSDL.
     */
    public ServiceImpl(Definition wsdlDefinition,
                       SchemaTypeLoader schemaTypes)
    {
        // Null namespace and name ask init to pick the only service in the WSDL.
        this(wsdlDefinition, schemaTypes, null, null);
    }

    /**
     * Constructor.
     * <p>
     * &nbsp;&nbsp;&#8226;&nbsp;<em>wsdlDefinition</em> Reference to the WSDL definition
     * that describes the web service.
     * &nbsp;&nbsp;&#8226;&nbsp;<em>schemaTypes</em> Reference to the schema type loader
     * used to obtain references to the schema types used in this WSDL.
     * &nbsp;&nbsp;&#8226;&nbsp;<em>serviceNS</em> The namespace of the service in the WSDL.
     * &nbsp;&nbsp;&#8226;&nbsp;<em>serviceName</em> The name of the service in the given namespace.
     */
    public ServiceImpl(Definition wsdlDefinition,
                       SchemaTypeLoader schemaTypes,
                       String serviceNS,
                       String serviceName)
    {
        _wsdlDefinition = wsdlDefinition;
        _schemaTypes = schemaTypes;

        // The fields are assigned before init, so when init throws, the half-built object is never
        // returned.
        this.init(wsdlDefinition, serviceNS, serviceName);
    }

    @SuppressWarnings("unchecked")
    private void init(Definition wsdlDefinition,
                      String serviceNS,
                      String serviceName)
    {
        Map servicesMap = wsdlDefinition.getServices();
        // The lone service is chosen only when both namespace and name are null. If just one of
        // them is null, the else branch builds a QName from both.
        if (serviceNS == null && serviceName == null)
        {
            // With zero services or with two or more, there is no single choice, so both cases are
            // reported as ambiguity.
            if (servicesMap.size() == 1)
            {
                _serviceQName = (QName) servicesMap.keySet().iterator().next();
                _wsdlService = (javax.wsdl.Service)servicesMap.get(_serviceQName);
            }
            else
            {
                throw new RTDMException("Service name ambiguity.");
            }
        }
        else
        {
            // Lookup needs an exact QName match, so the namespace must equal the WSDL target
            // namespace.
            _serviceQName = new QName(serviceNS, serviceName);
            _wsdlService = (javax.wsdl.Service)servicesMap.get(_serviceQName);
            if (_wsdlService == null)
            {
                throw new RTDMException("Service not found.");
            }
        }
    }

    // Operations
    public QName getName()
    {
        return _serviceQName;
    }

    public Definition getWsdlDefinition()
    {
        return _wsdlDefinition;
    }

    public javax.wsdl.Service getWsdlService()
    {
        return _wsdlService;
    }

    public SchemaTypeLoader getSchemaTypes()
    {
        return _schemaTypes;
    }

	public Port getPort() {
		// Each call returns a new PortImpl that is bound to this service.
		return new PortImpl(this);
	}

	public Port getPort(String portName) {
	    return new PortImpl(this, portName);
	}
}
