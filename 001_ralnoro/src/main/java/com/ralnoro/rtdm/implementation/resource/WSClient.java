/*
 * Wraps one web service described by a WSDL. The constructor checks the name and WSDL URI, builds
 * HTTP client settings from JVM system properties, creates a ServiceFactory (with credentials and
 * proxy only when a proxy host or auth user is given) and loads the map of available operations
 * once. createRequest looks a method up by name, follows its service, port, binding and operation,
 * and returns a request built around a fresh HttpClient provider that carries the connection
 * overrides. An instance serves as the shared pool object for a web service resource, and shutdown
 * closes the connection manager of its HTTP client configuration.
 */
package com.ralnoro.rtdm.implementation.resource;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.ResourceHandle;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodSummaryType;
import com.ralnoro.analytics.ph.common.jaxb.PropertyType;
import com.ralnoro.analytics.ph.common.jaxb.WSProviderTypes;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.provider.Provider;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.provider.impl.HttpClient;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Binding;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Operation;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Port;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Request;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Service;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.ServiceFactory;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.impl.WsdlUtils;
import com.ralnoro.tap.client.http.HttpClientFactory;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is used to make calls against a Web Service Provider.
 *
 */
public class WSClient extends ResourceHandle
{
    /**
     * Each of these JVM system property names is read once per instance in createHttpClientProps;
     * an unset property falls back to the default coded there.
     */
    private static final String MAX_HOST_CONNECTIONS_PROPERTY_NAME = "com.ralnoro.sasds.maxHostConnections";
    private static final String MAX_TOTAL_CONNECTIONS_PROPERTY_NAME = "com.ralnoro.sasds.maxTotalConnections";
    private static final String STALE_CHECKING_ENABLED_PROPERTY_NAME = "com.ralnoro.sasds.staleCheckingEnabled";
    private static final String TCP_NO_DELAY_PROPERTY_NAME = "com.ralnoro.sasds.tcpNoDelay";
    private static final String CONNECTION_TIMEOUT_PROPERTY_NAME = "com.ralnoro.sasds.connectionTimeout";
	
	private static final Logger _logger = LogManager.getLogger( WSClient.class );

    private final String _name;
    private final String _wsdlURI;
    private final String _endpointAddress;
    private final WSProviderTypes _clientProvider;
    /**
     * For _timeout and _proxyPort, null or zero leaves the provider's current setting in place;
     * see createRequest.
     */
    private final Integer _timeout;
    private final String _authUser;
    private final String _authPassword;
    private final String _authDomain;
    private final Boolean _isAuthPreemptive;
    private final String _proxyHost;
    private final Integer _proxyPort;
    private final String _proxyUser;
    private final String _proxyPassword;

	/**
	 * Set to true only as the constructor's last step, and any exception before it aborts
	 * construction, so a constructed instance always reports valid and nothing in this class
	 * clears it.
	 */
	private boolean _isValid = false;
	private final ServiceFactory _serviceFactory;
	/**
	 * Operation definitions keyed by method name, loaded once in the constructor and read by
	 * createRequest, getMethodSummaries and getMethodDetails.
	 */
	private final Map<String,ActivityMethodDefinitionType> _methods;
	/**
	 * Built from the same properties as _httpClientProps; only its connection manager is used, in
	 * shutdown.
	 */
	private final HttpClientFactory.HttpClientConfig _httpClientConfig;
    private final Properties _httpClientProps;
	
	public WSClient(Resource res, String name, String wsdlURI, String endpointAddress, WSProviderTypes clientProvider,
	        Integer timeout, String authUser, String authPassword, String authDomain, Boolean isAuthPreemptive,
	        String proxyHost, Integer proxyPort, String proxyUser, String proxyPassword) throws RTDMException
	{
	    super(res);
	    if (name == null) {
	        throw new RDMAssertionException("Cannot create WSClient: name cannot be null");
	    }
	    if (wsdlURI == null) {
	        throw new RDMAssertionException("Cannot create WSClient: wsdlURI cannot be null");
	    }
	    try {
	        @SuppressWarnings("unused") // just exercise the URI constructor to verify validity 
            URI testURI = new URI(wsdlURI);
        } catch (URISyntaxException e) {
            throw new RTDMException("Malformed URI supplied for web service resource " + name, e);
        }
	    _name = name;
	    _wsdlURI = wsdlURI;
    	_endpointAddress = endpointAddress;
    	_clientProvider = clientProvider;
    	_timeout = timeout;
    	_authUser = authUser;
    	_authPassword = authPassword;
    	_authDomain = authDomain;
    	_isAuthPreemptive = isAuthPreemptive;
    	_proxyHost = proxyHost;
    	_proxyPort = proxyPort;
    	_proxyUser = proxyUser;
    	_proxyPassword = proxyPassword;

    	_httpClientProps = createHttpClientProps();
    	_httpClientConfig = HttpClientFactory.createHttpClientConfig(_httpClientProps);
   		// A non-empty proxy host or a non-empty auth user selects the credentialed factory, which
   		// then receives the other auth and proxy values even when they are null; otherwise the
   		// factory gets only the WSDL URI.
   		if ((_proxyHost != null && _proxyHost.length() != 0) || (_authUser != null && _authUser.length() != 0)) {
   			_serviceFactory = ServiceFactory.newInstance(_wsdlURI,
   					_authUser,_authPassword,
   					_proxyHost,_proxyPort,_proxyUser,_proxyPassword);
   		} else {
   			_serviceFactory = ServiceFactory.newInstance(_wsdlURI);
   		}
   		
   		// Any exception from loading the operations propagates out of the constructor, so no
   		// instance exists and _isValid is never set.
   		_methods = WsdlUtils.getAvailableOperationDefinitions(_serviceFactory, _clientProvider, _httpClientProps);
   				
	
    	_isValid = true;
	}

	/**
	 * Create the properties necessary to configure the Apache HTTP client pool.
	 */
    private Properties createHttpClientProps()
    {
        Properties htmlClientProps = new Properties();

        // Set the max per host connection property names.
        int maxHostConnections = Integer.getInteger(MAX_HOST_CONNECTIONS_PROPERTY_NAME, 1000);
        // Integer.getInteger returns the default, here 1000, when the property is unset or not a
        // valid integer, so -Dcom.ralnoro.sasds.maxHostConnections=abc still yields 1000.
        htmlClientProps.put("http.connection-manager.max-per-host", maxHostConnections);
        _logger.debug(MAX_HOST_CONNECTIONS_PROPERTY_NAME + " = " + maxHostConnections);
        
        // Set the max total connection property names.
        int maxTotalConnections = Integer.getInteger(MAX_TOTAL_CONNECTIONS_PROPERTY_NAME, 10000);
        htmlClientProps.put("http.connection-manager.max-total", maxTotalConnections);
        _logger.debug(MAX_TOTAL_CONNECTIONS_PROPERTY_NAME + " = " + maxTotalConnections);
        
        // Set the stale connection check enabled property name, if the value is specified.  If unspecified, then the default is true.
        String prop = System.getProperty(STALE_CHECKING_ENABLED_PROPERTY_NAME);
        boolean isStaleConnectionCheckEnabled = true;
        if (prop != null) {
            // Boolean.getBoolean is true only when the property text equals "true" ignoring case,
            // so an unset property keeps the default true, but a set value such as "yes" or "1"
            // turns stale checking off.
            isStaleConnectionCheckEnabled = Boolean.getBoolean(STALE_CHECKING_ENABLED_PROPERTY_NAME);    
        }
        htmlClientProps.put("http.connection.stalecheck", isStaleConnectionCheckEnabled);
        _logger.debug(STALE_CHECKING_ENABLED_PROPERTY_NAME + " = " + isStaleConnectionCheckEnabled);
        
        // Set the TCP no delay property name, if the value is specified.  If unspecified, then the default is true.
        prop = System.getProperty(TCP_NO_DELAY_PROPERTY_NAME);
        boolean isTcpNoDelay = true;
        if (prop != null) {
            // Same rule as the stale check: an unset property keeps true, and any value other than
            // "true" (ignoring case) disables TCP no-delay.
            isTcpNoDelay = Boolean.getBoolean(TCP_NO_DELAY_PROPERTY_NAME);
        }
        htmlClientProps.put("http.tcp.nodelay", isTcpNoDelay);
        _logger.debug(TCP_NO_DELAY_PROPERTY_NAME + " = " + isTcpNoDelay);
        
        // Set the connection timeout.
        int connectionTimeout = Integer.getInteger(CONNECTION_TIMEOUT_PROPERTY_NAME, 1000);
        // Defaults to 1000 when unset or unparsable; the number is stored unchanged under the
        // http.connection.timeout key.
        htmlClientProps.put("http.connection.timeout", connectionTimeout);
        _logger.debug(CONNECTION_TIMEOUT_PROPERTY_NAME + " = " + connectionTimeout);

        return htmlClientProps;
    }

	@Override
	public boolean isValid()
	{
		return _isValid;
	}

    public Request createRequest( String methodName )
        throws RTDMException
    {
   		// _methods holds ActivityMethodDefinitionType values, used here as their summary type; an
   		// unknown name is treated as a caller error and reported as RTDMException rather than an
   		// assertion.
   		ActivityMethodSummaryType methodSummary = _methods.get( methodName );
   		if (methodSummary == null) {
   			throw new RTDMException("Method " + methodName + " not found in wsdl " + _wsdlURI + " referenced by resource " + _name);
   		}
   		
   		return createRequest( methodSummary );
	}

	private Request createRequest( ActivityMethodSummaryType methodSummary )
		throws RTDMException
	{	
		String portName = null;
		String opName = null;
		String serviceQNamespaceURI = null;
		String serviceQLocalPart = null;
		// Only these four property names are used and others are ignored; if a name appears twice,
		// the later value wins.
		for (PropertyType p : methodSummary.getProperties()) {
			if ( "port".equals(p.getName()))  {
				portName = p.getValue();
			} else if ( "operation".equals(p.getName()))  {
				opName = p.getValue();
			} else if ( "serviceNamespaceURI".equals(p.getName())) {
				serviceQNamespaceURI = p.getValue();
			} else if ( "serviceLocalPart".equals(p.getName())) {
				serviceQLocalPart = p.getValue();
			}
		}
		
		// A missing property means the loaded operation map is inconsistent, so it is raised as an
		// assertion, unlike an unknown method name.
		if (portName == null) {
			throw new RDMAssertionException("Method " + methodSummary.getName() + " missing property " + "port");
		}
		if (opName == null) {
			throw new RDMAssertionException("Method " + methodSummary.getName() + " missing property " + "operation");
		}
		if (serviceQNamespaceURI == null) {
			throw new RDMAssertionException("Method " + methodSummary.getName() + " missing property " + "serviceNamespaceURI");
		}
		if (serviceQLocalPart == null) {
			throw new RDMAssertionException("Method " + methodSummary.getName() + " missing property " + "serviceLocalPart");
		}
		
		// Lookup runs service, then port, binding and operation; a null at any step stops with an
		// assertion naming the missing piece.
		Service service = _serviceFactory.getService(serviceQNamespaceURI, serviceQLocalPart);
		if ( service == null ) {
			throw new RDMAssertionException("Service does not exist "+ serviceQNamespaceURI + " " + serviceQLocalPart);
		}

		// Get the port from our service
		Port port = service.getPort( portName );
		if ( port == null ) {
			throw new RDMAssertionException("Port does not exist "+ portName);
		}

		// Get the binding from our port
		Binding binding = port.getBinding();

		if (binding == null) {
			throw new RDMAssertionException("Binding does not exist "+ portName);
		}

		// Get the operation from our binding
		Operation op = binding.getOperation( opName );
		if (op == null) {
			throw new RDMAssertionException("Operation does not exist "+ opName);
		}

		// Create the request
		Provider provider = new HttpClient( op, _httpClientProps );

		//Override provider settings with connection settings if present
		if (_endpointAddress != null && _endpointAddress.length() > 0) {
			// Each request gets a new HttpClient provider built with the shared HTTP properties; a
			// null or empty endpoint address keeps whatever address the provider already has.
			provider.setEndpointAddress( _endpointAddress );
		}
		// The cast cannot fail because provider was just created as an HttpClient; the typed
		// reference exposes the timeout, auth and proxy setters.
		HttpClient httpClient = (HttpClient)provider;
		// Each override below is applied only when set: null or empty strings and null or zero
		// numbers leave the provider's current value, so a timeout of 0 is never passed on.
		if (_timeout != null && _timeout.intValue() != 0) {
			httpClient.setTimeout( _timeout );
		}
		if (_authUser != null && _authUser.length() > 0) {
			httpClient.setAuthUserId( _authUser );
		}
		if (_authPassword != null && _authPassword.length() > 0) {
			httpClient.setAuthPassword( _authPassword );
		}
		if (_authDomain != null && _authDomain.length() > 0) {
			httpClient.setAuthDomain( _authDomain );
		}
		// Unlike the other settings, preemptive auth is always written, with null treated as
		// false.
		if (_isAuthPreemptive != null) {
			httpClient.setAuthPreemptive( _isAuthPreemptive );
		}
		else {
			httpClient.setAuthPreemptive( false );
		}
		if (_proxyHost != null && _proxyHost.length() > 0) {
			httpClient.setProxyHost( _proxyHost );
		}
		if (_proxyPort != null && _proxyPort.intValue() != 0) {
			httpClient.setProxyPort( _proxyPort );
		}
		if (_proxyUser != null && _proxyUser.length() > 0) {
			httpClient.setProxyUserId( _proxyUser );
		}
		if (_proxyPassword != null && _proxyPassword.length() > 0) {
			httpClient.setProxyPassword( _proxyPassword );
		}

		return op.createRequest( provider );
	}

	public List<ActivityMethodSummaryType> getMethodSummaries()
	{
		// Returns a new list on each call, so callers can modify it without touching _methods,
		// though the elements are the stored objects themselves.
		List<ActivityMethodSummaryType> retVal = new ArrayList<ActivityMethodSummaryType>();
		retVal.addAll( _methods.values() );
		return retVal;
	}
	
	public ActivityMethodDefinitionType getMethodDetails(String methodName) {
		// Returns null for a method name not in the map, unlike createRequest, which throws.
		return _methods.get(methodName);
	}

    /**
     * Called to release any resources held. 
     */
    protected void shutdown()
    {
        // Closes the connection manager of the configuration built in the constructor;
        // WebserviceConnectionResource.releasePool calls this when ResourcePool removes or
        // replaces the pool entry.
        _httpClientConfig.getConnectionManager().shutdown();
    }
}
