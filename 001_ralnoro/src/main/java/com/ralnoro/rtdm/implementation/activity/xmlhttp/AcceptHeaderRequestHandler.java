package com.ralnoro.rtdm.implementation.activity.xmlhttp;

import com.ralnoro.rtdm.implementation.activity.Payload;
import com.ralnoro.rtdm.implementation.resource.HttpResourceHandle;

import java.io.IOException;
import java.io.Serializable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.client.ClientHttpRequest;

/**
 * Sets the Accept header of the request to the media types supported by the method's converter,
 * and writes the request body through that converter.
 */
public class AcceptHeaderRequestHandler implements HttpResourceHandle.RequestHandler, Serializable {
	
	/**
	 * Get a useable logger.
	 */
	private static final Logger _logger = LogManager.getLogger(AcceptHeaderRequestHandler.class);

	private final String _methodName;
	
	private final XMLPayloadHttpMessageConverterFactory  _converterFactory;
	
	public AcceptHeaderRequestHandler(String methodName, XMLPayloadHttpMessageConverterFactory converterFactory) {
		_methodName       = methodName;
		_converterFactory = converterFactory;
	}

	@Override
	public void doWithRequest(ClientHttpRequest httpRequest, Payload payload) throws IOException {
		// A new converter is built per request; its media types are the XML types set in its
		// constructor, and it writes the method's prototype filled from the payload as the body.
		XMLPayloadHttpMessageConverter converter = _converterFactory.createXMLPayloadHttpMessageConverter(_methodName);
		httpRequest.getHeaders().setAccept(converter.getSupportedMediaTypes());
		converter.write(payload, null, httpRequest);
	}

}
