package com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl;

import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.impl.ServiceFactoryImpl;

import java.util.Map;

/**
 * The entry point to creating a Service object from the Service Oriented Architecture (SOA) service framework.
 * The ServiceFactory is not a static factory but a configurable factory through an instance which must first
 * be created by invoking the newInstance() static method.  The newInstance() method receives a necessary WSDL
 * URI parameter and up to six additional optional parameters which identify basic HTTP authentication and HTTP
 * proxy settings.  For no authentication or HTTP proxy settings, use the other variant of the newInstance()
 * static method.
 * 
 * ServiceFactory instances, once created with a specific WSDL, are scoped to navigating the service described
 * in the WSDL.  The ServiceFactory actually represents a WSDL document and its imported/included dependencies.
 * When it is desired to load a different WSDL - which may be related to the current WSDL or may be totally
 * unrelated - create a new instance and use it.
 */
public abstract class ServiceFactory {
    /**
     * Loads the service described by the WSDL, with no authentication and no proxy.
     */
    public static ServiceFactory newInstance(String wsdlURI) {
        return new ServiceFactoryImpl(wsdlURI);
    }

    /**
     * Same as above, plus HTTP basic authentication and HTTP proxy settings.
     */
    public static ServiceFactory newInstance(String wsdlURI, String authUser, String authPass, String proxyHost,
                                             int proxyPort, String proxyUser, String proxyPass) {
        return new ServiceFactoryImpl(wsdlURI, authUser, authPass, proxyHost, proxyPort, proxyUser, proxyPass);
    }
    
    public abstract Service getService();
    /**
     * Picks a service by its qualified name when the WSDL defines more than one.
     */
    public abstract Service getService(String namespaceURI, String serviceName);
    
    public abstract Map getAvailableServices();
}
