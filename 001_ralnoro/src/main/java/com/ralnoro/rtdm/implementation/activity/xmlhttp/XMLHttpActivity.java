/*
 * Runs a configured activity method as an HTTP call that sends an XML body and reads an XML reply.
 * The constructor parses the activity metadata into an XMLMarshallerConfig and builds three
 * handlers for each method name: a URICallback for the URI, a handler that sets Accept and writes
 * the body, and one that parses the reply. Both body handlers call back into this class as their
 * converter factory. execute copies the inputs into a Payload, acquires the mapped HTTP resource,
 * runs the call and copies the reply into the outputs.
 */
package com.ralnoro.rtdm.implementation.activity.xmlhttp;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.NamedItemInterface;
import com.ralnoro.analytics.ph.common.ResourceHandle;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.rtdm.implementation.activity.ActivityExecutionContext;
import com.ralnoro.rtdm.implementation.activity.ExecutableActivity;
import com.ralnoro.rtdm.implementation.activity.Payload;
import com.ralnoro.rtdm.implementation.activity.xmlhttp.xml.XMLMarshallerConfig;
import com.ralnoro.rtdm.implementation.activity.xmlhttp.xml.XMLMethodConfig;
import com.ralnoro.rtdm.implementation.resource.HttpResourceHandle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.xpath.XPathFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;

/**
 * Implementation of ExecutableActivity for the "primitive" xmlhttp activity.
 */
public class XMLHttpActivity extends ExecutableActivity implements XMLPayloadHttpMessageConverterFactory {

	/**
	 * Name of the resource requirement that must map to an HttpResourceHandle; getResourceHandle
	 * looks it up under this name.
	 */
	static private String RESOURCE_REQUIREMENT_NAME = "httpConnectionResource";
		
	private static final long serialVersionUID = 1502133064680131286L;
	/**
	 * Get a useable log4j logger.
	 */
	private static final Logger _logger = LogManager.getLogger(XMLHttpActivity.class);
	
	private final XMLMarshallerConfig _config;
	
	private final Map<String,HttpResourceHandle.URIHandler>        _uriHandlers;
	private final Map<String,HttpResourceHandle.RequestHandler>    _requestHandlers;
	private final Map<String,HttpResourceHandle.ResponseHandler>   _responseHandlers;
	
	public XMLHttpActivity(ActivityDefinition metadata) {
		super(metadata);
		/*
		 * Build up the configuration from the Activity's metadata.
		 */
		_config = new XMLMarshallerConfig(XPathFactory.newInstance(), metadata);
		/*
		 * Define the handlers to build the URI for each different method.
		 */
		_uriHandlers      = new HashMap<String,HttpResourceHandle.URIHandler>(_config.size());
		_requestHandlers  = new HashMap<String,HttpResourceHandle.RequestHandler>(_config.size());
		_responseHandlers = new HashMap<String,HttpResourceHandle.ResponseHandler>(_config.size());
		
		// Handlers exist only for methods listed in the metadata, and getXMLMethodConfig must
		// return a config for each one, because its URI and parameters are read at once.
		for ( ActivityMethodDefinitionType method: metadata.getMethods() ) {
			String name = method.getName();
			XMLMethodConfig methodConfig = _config.getXMLMethodConfig(name);
			_uriHandlers.put(name,new URICallback(methodConfig.getRequestUri(), methodConfig.getRequestParameters()));
			_requestHandlers.put(name, new AcceptHeaderRequestHandler(name, this));
			_responseHandlers.put(name, new HttpConverterResponseHandler(name, this));
		}
	}
	@Override
	public void execute(ActivityExecutionContext context) throws RTDMException {	
		String methodName = context.getActivityMethodName();		
			
    	// Get the Input Parameters
		Payload request = new Payload();
		// Each declared input parameter is copied under its own name; where a value lands in the
		// URI or XML body is decided later by the parameter configs.
		for ( NamedItemInterface named: context.getInputParameters().get() ) {
			request.setObject(named.getName(),context.getInputParameters().getConstReference(named.getName()).getValue());
		}
		// Get the System Resource that Will Be Used For the Execution
		HttpResourceHandle rh = getResourceHandle(context);
				
		Payload response = execute(rh,getName(),methodName,request);
		
		// Transfer the Response Into The Output Parameters of the Activity
		for ( NamedItemInterface named: context.getOutputParameters().get() ) {
			// Each declared output parameter takes the Payload value stored under the same name,
			// so the response parameters must produce keys that match the output parameter names.
			context.getOutputParameters().getReference(named.getName()).setValue(response.getObject(named.getName()));
		}

	}
	public Payload execute(HttpResourceHandle rh, String activityName, String methodName, Payload request)
	{
		// Get the Method Command Information
		XMLMethodConfig methodConfig = _config.getXMLMethodConfig(methodName);
		// The handler lookups run before the null check, so an unknown method yields null handlers
		// here, but the RTDMException below ends the call before they are used.
		HttpResourceHandle.URIHandler uriHandler   = _uriHandlers.get(methodName);
		HttpResourceHandle.RequestHandler requestHandler = _requestHandlers.get(methodName);
		HttpResourceHandle.ResponseHandler responseHandler = _responseHandlers.get(methodName);
		
		// Throw An Exception If The Method Definition Is Not Found
		if (methodConfig == null){
			throw new RTDMException(methodName + " not defined in activity " + activityName);
		}
		
		// The ErrorHandler counts any status other than 200 OK as an error, including other 2xx
		// codes, and also counts a failure to read the status; handleError then throws an
		// RTDMException carrying the status text.
		Payload response = rh.execute(methodConfig.getHttpMethod(),request,uriHandler,requestHandler,responseHandler,
			new HttpResourceHandle.ErrorHandler(){

				@Override
				public boolean hasError(ClientHttpResponse httpResponse) {
					try {
						if (httpResponse.getStatusCode() != HttpStatus.OK){
							return true;
						}
					} catch(IOException e){
						return true;
					}
					
					return false;
				}

				@Override
				public void handleError(ClientHttpResponse httpResponse) {
					try {
						throw new RTDMException(httpResponse.getStatusText());
					} catch (IOException e){
						throw new RTDMException("Could not retrieve HTTP status text");
					}
				}
				
			});
		return response;
	}
	
	
	/**
	 * Resolves the HTTP resource through the context's object factory, using the activity's
	 * requirement-to-resource mappings; a null context, an unmapped requirement, or a resource of
	 * another type each raise an RDMAssertionException naming this activity.
	 */
	private HttpResourceHandle getResourceHandle(ActivityExecutionContext context) {
		if (context == null) {
			throw new RDMAssertionException("Null context passed to activity " + getName());
		}

		ResourceHandle rh = context.getRTDMObjectFactory().resourceAcquireViaMapping(RESOURCE_REQUIREMENT_NAME,
				getMetadata().getActivityResourceRequirementToSystemResourceMappings());

		if (rh == null) {
			throw new RDMAssertionException("Resource mapped to " + RESOURCE_REQUIREMENT_NAME
					+ " not found in activity " + getName());
		}

		if (!(rh instanceof HttpResourceHandle)) {
			throw new RDMAssertionException("Resource requirement " + RESOURCE_REQUIREMENT_NAME
					+ " is not mapped to HttpConnectionResource in activity " + getName());
		}

		return (HttpResourceHandle) rh;
	}
	@Override
	public XMLPayloadHttpMessageConverter createXMLPayloadHttpMessageConverter(String methodName){
		// Both body handlers call this for every request and response, so each call gets its own
		// converter built from the shared namespace context and the method's prototype and
		// parameter lists.
		XMLMethodConfig methodConfig = _config.getXMLMethodConfig(methodName);
		XMLPayloadHttpMessageConverter retVal = new XMLPayloadHttpMessageConverter(_config.getNsContext(),methodConfig.getRequestPrototype(),methodConfig.getRequestParameters(),methodConfig.getResponseParameters());
		
		return retVal;
	}
}
