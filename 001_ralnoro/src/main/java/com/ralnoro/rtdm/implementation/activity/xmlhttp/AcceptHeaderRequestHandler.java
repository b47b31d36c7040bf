package com.ralnoro.rtdm.implementation.activity.xmlhttp;

import com.ralnoro.rtdm.implementation.activity.Payload;
import com.ralnoro.rtdm.implementation.resource.HttpResourceHandle;

import java.io.Serializable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.client.ClientHttpRequest;

/**
 * Sets the Accept header of the request to the media types supported by the method's converter.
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
	public void doWithRequest(ClientHttpRequest httpRequest, Payload payload) {
		// A new converter is built per request just to learn the media types; these are the XML
		// types set in the converter's constructor.
		httpRequest.getHeaders().setAccept(_converterFactory.createXMLPayloadHttpMessageConverter(_methodName).getSupportedMediaTypes());
	}

}
