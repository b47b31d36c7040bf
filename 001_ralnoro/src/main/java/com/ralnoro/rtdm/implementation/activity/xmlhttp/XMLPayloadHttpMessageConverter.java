package com.ralnoro.rtdm.implementation.activity.xmlhttp;

import com.ralnoro.rtdm.implementation.activity.Payload;
import com.ralnoro.rtdm.implementation.activity.xmlhttp.config.ParameterInfo;
import com.ralnoro.rtdm.implementation.activity.xmlhttp.xml.DOMExtractor;
import com.ralnoro.rtdm.implementation.activity.xmlhttp.xml.DOMPopulator;
import com.ralnoro.rtdm.implementation.activity.xmlhttp.xml.ExpressionFactory;
import com.ralnoro.rtdm.implementation.activity.xmlhttp.xml.TCache;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import javax.xml.namespace.NamespaceContext;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Moves data from a {@link Payload} to and from an HTTP body.  It updates an XML request prototype
 * with the values from the Payload, and it extracts values from the XML response to populate the
 * Payload.  Using a prototype allows the HTTP body to contain content beyond that specified 
 * by the Activity definition.
 */
public class XMLPayloadHttpMessageConverter extends AbstractHttpMessageConverter<Payload> implements Serializable  {

	private static final long serialVersionUID = 2031617174072719588L;
	/**
	 * Get a useable logger.
	 */
	private static final Logger _logger = LogManager.getLogger(XMLPayloadHttpMessageConverter.class);

	/*
	 * XPath expressions are obtained through the shared TCache.
	 */
	private final ExpressionFactory _expressionFactory = new ExpressionFactory(){

		@Override
		public XPathExpression getExpression(NamespaceContext nsContext,
				String expressionString) throws XPathExpressionException {
			return TCache.getExpression(nsContext, expressionString);
		}
		
	};
	private final NamespaceContext _nsContext;
	private final Document         _requestPrototype;
	private final List<ParameterInfo> _requestParameters;
	private final List<ParameterInfo> _responseParameters;
	
	/**
	 * @param nsContext namespace context for the XPath expressions
	 * @param requestPrototype XML document the request is built from, may be null
	 * @param requestParameters parameters written into the request
	 * @param responseParameters parameters read from the response
	 */
	public XMLPayloadHttpMessageConverter(NamespaceContext nsContext,
			Document requestPrototype, List<ParameterInfo> requestParameters, List<ParameterInfo> responseParameters) {
		super(MediaType.APPLICATION_XML,MediaType.TEXT_XML,new MediaType("application", "*+xml"));
		_nsContext           = nsContext;
		_requestPrototype    = requestPrototype;
		_requestParameters   = requestParameters;
		_responseParameters  = responseParameters;
	}

	@Override
	protected Payload readInternal(Class<? extends Payload> responseType,
			HttpInputMessage inputMessage) throws IOException,
			HttpMessageNotReadableException {
		try {
			// Only the configured response parameters are extracted from the parsed document.
			Document document = TCache.parse(inputMessage.getBody());
			DOMExtractor extractor = new DOMExtractor(document,_nsContext, _expressionFactory);
			return extractor.extractPayload(_responseParameters);
		} catch (XPathExpressionException e) {
			throw new HttpMessageNotReadableException("Cannot read payload from XML message", e);
		} catch (SAXException e) {
			throw new HttpMessageNotReadableException("Cannot read XML from HTTP message", e);
		}
	}

	protected boolean supports(Class<?> clazz) {
		// Payload and its subclasses are accepted.
		if(Payload.class.isAssignableFrom(clazz)){
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void writeInternal(Payload payload,
			HttpOutputMessage outputMessage) throws IOException,
			HttpMessageNotWritableException {
		try {			
			// With no prototype nothing is written, so the request body is empty.
			if ( _requestPrototype != null ) {
				// The prototype is cloned so that one request's values never leak into the shared
				// template or into a later request.
				Document document = TCache.cloneDocument(_requestPrototype);				
				DOMPopulator populator = new DOMPopulator(document, _nsContext, _expressionFactory);
				populator.populateWithPayload(payload,_requestParameters);
				TCache.documentToStream(document, outputMessage.getBody());	
			}
		} catch (TransformerException e) {
			throw new HttpMessageNotWritableException("Cannot create request XML from prototype", e);
		} catch (XPathExpressionException e) {
			throw new HttpMessageNotWritableException("Cannot update request XML from payload", e);
		} 
	}

}
