package com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.impl;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.schema.SchemaUtils;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Service;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.ServiceFactory;

import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLLocator;
import javax.wsdl.xml.WSDLReader;

import org.apache.xmlbeans.SchemaTypeLoader;

/**
 * Implementation of the internal ServiceFactory.
 * <p>
 *
 */
public class ServiceFactoryImpl extends ServiceFactory
{

    private WSDLFactory _wsdlFactory;
    private WSDLReader _wsdlReader;
    private Definition _wsdlDefinition;
    private SchemaTypeLoader _schemaTypes;

    /**
     * Constructor.
     * <p>
     * &nbsp;&nbsp;&#8226;&nbsp;<em>wsdlURI</em>&nbsp;&nbsp;URI to the
     * web service that is described by the given WSDL.
     */
    public ServiceFactoryImpl(
            String wsdlURI)
    {
        // A null locator makes init read the WSDL directly from the URI, with no credentials or
        // proxy settings.
        this.init(wsdlURI, null);
    }

    public ServiceFactoryImpl(String wsdlURI, String authUser, String authPass,
            String proxyHost, int proxyPort, String proxyUser,
            String proxyPass)
    {
        // Building the locator changes JVM-wide proxy properties and the default Authenticator, so
        // the effect reaches beyond this factory.
        WSDLLocator locator = new WsdlLocatorImpl(wsdlURI, authUser, authPass,
                proxyHost, proxyPort, proxyUser, proxyPass);
        this.init(wsdlURI, locator);
    }

    private void init(String wsdlURI, WSDLLocator locator)
    {
        try
        {
            _wsdlFactory = WSDLFactory.newInstance();
            _wsdlReader = _wsdlFactory.newWSDLReader();

            if (locator == null)
            {
                _wsdlDefinition = _wsdlReader.readWSDL(wsdlURI);
            }
            else
            {
                _wsdlDefinition = _wsdlReader.readWSDL(locator);
            }
        }
        catch (WSDLException e)
        {
            // Only reading the WSDL is wrapped here, so failures from loading the schema types
            // propagate as thrown.
            throw new RTDMException("Could not open WSDL at [" + wsdlURI +
                    "]. Either the URI is incorrect or the web service is unavailable at this time. See log for more information:", e);
        }

        // The schema types are loaded from the URI again rather than through the locator, so this
        // step does not use the locator's credentials.
        _schemaTypes = SchemaUtils.loadSchemaTypes(wsdlURI);
    }

    public Service getService()
    {
        // Each call builds a new ServiceImpl, which throws unless the WSDL defines exactly one
        // service.
        return new ServiceImpl(_wsdlDefinition, _schemaTypes);
    }

    /**
     * Retrieves a reference to the internal Service that corresponds
     * to the given WS name.  This method can be used to retrieve specialized
     * services (e.g. AuthN service) and disambiguate the service name.
     * <p>

     * @see #getService()
     * @param serviceNS The namespace of the service in the WSDL corresponding to the physical WS
     * @param serviceName The name of the service in the given namespace corresponding to the physical WS
     * @return Reference to the service given the service name.
     */
    public Service getService(String serviceNS, String serviceName)
    {
        Service service = new ServiceImpl(_wsdlDefinition, _schemaTypes,
                                          serviceNS, serviceName);
        return service;
    }

    /**
     * This is the live map from the WSDL definition, keyed by service QName.
     */
    @SuppressWarnings("unchecked")
    public Map getAvailableServices()
    {
        return _wsdlDefinition.getServices();
    }
}
