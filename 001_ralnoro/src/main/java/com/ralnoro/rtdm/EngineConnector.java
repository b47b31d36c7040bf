package com.ralnoro.rtdm;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.URLModifier;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.remoting.httpinvoker.HttpComponentsHttpInvokerRequestExecutor;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;

/**
 * Returns an EngineAdmin instance by creating a Spring client. This client can be used to invoke 
 * HTTP Invoker services.
 */
public class EngineConnector implements EngineAdminFactory {

	/** Logger instance */
	private static Logger _logger = LogManager.getLogger(EngineConnector.class);

	/** URL to the engine's {@link EngineAdmin} service */
	private final URL _url;

	/** Optional, specifies connection timeout to engine in milliseconds. */
	private final Integer _connectTimeout;

	/** Optional, specifies how long to wait for the engine to respond in milliseconds. */
	private final Integer _readTimeout;
	
	/** Cached copy of {@link #_url} as a String */
	private final String _urlString;

	/** Backing Spring HTTP invoker bean */
	private final HttpInvokerProxyFactoryBean _httpInvoker = new HttpInvokerProxyFactoryBean();
	
	/**
	 * Creates an {@link EngineConnector} instance, initializes the 
	 * {@link HttpInvokerProxyFactoryBean} instance, and sets the connection
	 * and read timeouts (if specified).
	 * 
	 * @param url                   URL of the engine web service
	 * @param connectTimeout Optional, specifies connection timeout to engine in milliseconds.
	 * @param readTimeout Optional, specifies how long to wait for the engine to respond in milliseconds.
	 */
	protected EngineConnector(URL url, Integer connectTimeout, Integer readTimeout) {
		/* Save settings */
		_url = url;
		_connectTimeout = connectTimeout;
		_readTimeout = readTimeout;
		
		/* Get string representation of the URL to use for connection to engine */
		_urlString = _url.toExternalForm();
		// The guard skips building the trace message when trace logging is off.
		if (_logger.isTraceEnabled()) {
			_logger.trace("Using engine URL: " + _urlString);
		}
		
		/* Configure HTTP invoker */
		_httpInvoker.setServiceInterface(EngineAdmin.class);
		// Using the interface's own class loader lets the proxy and deserialized results resolve
		// EngineAdmin types in container environments.
		_httpInvoker.setBeanClassLoader(EngineAdmin.class.getClassLoader());
		_httpInvoker.setServiceUrl(_urlString);
		HttpComponentsHttpInvokerRequestExecutor re = new HttpComponentsHttpInvokerRequestExecutor();
		// A null timeout leaves the executor's default in place. The two-argument constructor
		// passes 0 instead, which the HTTP client treats as no timeout.
		if (_connectTimeout != null) {
			if (_logger.isTraceEnabled()) {
				_logger.trace("Using connect timeout (ms): " + _connectTimeout);
			}
			/* Package HttpInvokerRequestExecutor with proper connection timeout */
	 		re.setConnectTimeout(connectTimeout);
		}
		if (_readTimeout != null) {	
			if (_logger.isTraceEnabled()) {
				_logger.trace("Using read timeout (ms): " + _readTimeout);
			}
			/* Package HttpInvokerRequestExecutor with proper read timeout */
	 		re.setReadTimeout(_readTimeout);
		}
 		// The executor is set before afterPropertiesSet, which is what actually creates the proxy;
 		// settings changed later would not be picked up.
 		_httpInvoker.setHttpInvokerRequestExecutor(re);
		_httpInvoker.afterPropertiesSet();
	}

	/**
	 * Creates an {@link EngineConnector} instance, initializes the 
	 * {@link HttpInvokerProxyFactoryBean} instance, and sets the connection
	 * and read timeouts (if specified).
	 * 
	 * @param url              URL of the engine server
	 * @param port             engine server port
	 * @param connectTimeout 	Optional, specifies connection timeout to engine in milliseconds
	 * @param readTimeout 		Optional, specifies how long to wait for the engine to respond in milliseconds
	 *
	 * @throws java.net.MalformedURLException If the specified URL is not a valid entity.
	 */	
	public EngineConnector(String url, String port, Integer connectTimeout, Integer readTimeout) throws MalformedURLException {
		// The port and path rewriting happen before URL parsing, so a bad port surfaces as
		// MalformedURLException or RTDMException.
		this(new URL(modifyUrl(url,port)), connectTimeout, readTimeout );
	}


	/**
	 * Creates an EngineConnector instance, initializes the
	 * {@link HttpInvokerProxyFactoryBean} instance, and sets the connection
	 * and read timeouts to 0.
	 *
	 * @param url
	 *            URL of the engine service
	 * @param port
	 *            engine server port
	 * @throws java.net.MalformedURLException If the specified URL is not a valid entity.
	 */
	public EngineConnector(String url, String port) throws MalformedURLException {
		// Zero timeouts mean the HTTP client waits indefinitely for the connection and response.
		this(new URL(modifyUrl(url,port)), 0, 0);
	}
	
	/**
	 * Returns a proxy instance of the provided engine admin that
	 * converts exceptions thrown by its methods into {@link RTDMException}.
	 * 
	 * @param admin		engine admin instance
	 * @return			proxy instance
	 */
	private EngineAdmin wrapEngineAdmin(final EngineAdmin admin) {
		// Every call goes through this handler, so callers only ever see RTDMException from the
		// wrapped admin's own failures.
		return (EngineAdmin) Proxy.newProxyInstance(
			EngineAdmin.class.getClassLoader(),
			new Class[] {EngineAdmin.class},
			new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
					try {
						return method.invoke(admin, args);
					}
					catch (InvocationTargetException e) {
						// Unwraps the reflective wrapper so the RTDMException carries the remote
						// call's real cause, not InvocationTargetException.
						throw new RTDMException(e.getTargetException());
					}
				}
			});
	}

	/**
	 * Returns a proxy to the {@link EngineAdmin} service endpoint.
	 * 
	 * @return			proxy instance
	 * @throws RTDMException	if proxy instance could not be created
	 */
	@Override
	public EngineAdmin getObject() {
		/* Create the service proxy reference */
		_logger.trace("Connecting to engine using URL:" + _urlString);
		// afterPropertiesSet in the constructor already built this proxy; null here means it was
		// never created.
		EngineAdmin ea = (EngineAdmin) _httpInvoker.getObject();
		if (ea == null) {
			throw new RTDMException(
				"Could not connect to engine at " + _urlString);
		}
		// Each call returns a new wrapping proxy around the same underlying HTTP invoker proxy.
		return wrapEngineAdmin(ea);
	}

	/**
	 * A convenience method for modifying the engine port and context.
	 * @param url the URL to modify
	 * @param port the port to set into the URL
	 * @return the resulting modified URL
	 */
	private static String modifyUrl(String url, String port) {
		try{
			URLModifier urlModifier = new URLModifier(url);
			urlModifier.setPort(port);
			Properties props = new Properties();
			// Path segments are rewritten, for example a path starting "/RDM/Event" becomes
			// "/RTDM/Manager".
			props.setProperty("/RDM","/RTDM");
			props.setProperty("/Event","/Manager");
			urlModifier.setPathReplaceables(props);
			return urlModifier.getModifiedUrl();
		}catch(MalformedURLException e){
			// Turns the checked exception into an unchecked one so it can be thrown from a
			// constructor argument expression.
			throw new RTDMException("Unable to modify SOAP URL", e);
		}
	}
}
