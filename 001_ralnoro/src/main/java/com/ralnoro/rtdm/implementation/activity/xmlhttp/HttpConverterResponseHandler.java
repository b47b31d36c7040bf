/*
 * Turns an HTTP response into a Payload for one named activity method. Each call to extract asks
 * the factory for a new converter for that method, checks that it can read a Payload from the
 * response's content type, and lets it parse the body. A content type the converter cannot read
 * ends in an RTDMException.
 */
package com.ralnoro.rtdm.implementation.activity.xmlhttp;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.rtdm.implementation.activity.Payload;
import com.ralnoro.rtdm.implementation.resource.HttpResourceHandle;

import java.io.IOException;
import java.io.Serializable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpResponse;

/**
 * Delegates the extraction of the response to a MessageConverter, which handles the transfer to the Activity's
 * responsibility.
 */
public class HttpConverterResponseHandler implements HttpResourceHandle.ResponseHandler, Serializable {
	
	/**
	 * Get a useable logger.
	 */
	private static final Logger _logger = LogManager.getLogger(HttpConverterResponseHandler.class);
	
	private final String _methodName;

	private final XMLPayloadHttpMessageConverterFactory  _converterFactory;
	
	/**
	 * Only Payload can be used as the response type.
	 */
	private final Class<Payload> _responseType = Payload.class;
	
	public HttpConverterResponseHandler(String methodName, XMLPayloadHttpMessageConverterFactory converterFactory) {
		_methodName       = methodName;
		_converterFactory = converterFactory;
	}

	@Override
	public Payload extract(ClientHttpResponse httpResponse) throws IOException {
		MediaType contentType = httpResponse.getHeaders().getContentType();
		XMLPayloadHttpMessageConverter converter = _converterFactory.createXMLPayloadHttpMessageConverter(_methodName);
		
		// The content type is null when the response has no Content-Type header; Spring's
		// AbstractHttpMessageConverter treats a null media type as readable, so such a response
		// still goes to the converter.
		if ( converter.canRead(_responseType, contentType) ) {
			return converter.read(_responseType, httpResponse);
		} else {
			throw new RTDMException("Content type " + contentType + " cannot be read by converter");
		}

	}
}
