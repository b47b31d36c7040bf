/*
 * Converts between Payload objects and XML messages for Spring OXM, and accepts only stream
 * sources and stream results. Unmarshalling parses the stream into a DOM and passes it to
 * DOMExtractor with the response parameters. Marshalling copies the request prototype, fills it
 * through DOMPopulator with the request parameters and writes it to the result. Both paths share
 * one TransformerFactory, the namespace context and an ExpressionFactory that delegates to TCache,
 * all set in the constructor.
 */
package com.ralnoro.rtdm.implementation.activity.xmlhttp;

import com.ralnoro.rtdm.implementation.activity.Payload;
import com.ralnoro.rtdm.implementation.activity.xmlhttp.config.ParameterInfo;
import com.ralnoro.rtdm.implementation.activity.xmlhttp.xml.DOMExtractor;
import com.ralnoro.rtdm.implementation.activity.xmlhttp.xml.DOMPopulator;
import com.ralnoro.rtdm.implementation.activity.xmlhttp.xml.ExpressionFactory;
import com.ralnoro.rtdm.implementation.activity.xmlhttp.xml.TCache;

import java.io.IOException;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.oxm.Marshaller;
import org.springframework.oxm.MarshallingFailureException;
import org.springframework.oxm.Unmarshaller;
import org.springframework.oxm.UnmarshallingFailureException;
import org.springframework.oxm.XmlMappingException;
import org.w3c.dom.Document;

public class XMLPayloadMarshaller implements Marshaller, Unmarshaller
{
    private static final Logger _logger = LogManager.getLogger(XMLPayloadMarshaller.class);
    /**
     * Shared by every call, but each call asks it for its own Transformer, because a Transformer
     * is not meant to be used by several threads at once.
     */
    private final TransformerFactory _transformerFactory = TransformerFactory
                                                                   .newInstance();
    private final ExpressionFactory _expressionFactory;
    private final NamespaceContext _nsContext;
    private final Document _requestPrototype;
    private final List<ParameterInfo> _requestParameters;
    private final List<ParameterInfo> _responseParameters;

    public XMLPayloadMarshaller(NamespaceContext nsContext,
                                Document requestPrototype,
                                List<ParameterInfo> requestParameters,
                                List<ParameterInfo> responseParameters)
    {
	// Do not resolve external DTDs or stylesheets from incoming messages
	try
	{
	    // In JAXP an empty list of allowed protocols blocks all external access. A factory that
	    // rejects the attribute is left as it is, and construction continues.
	    _transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
	    _transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
	} catch (IllegalArgumentException e)
	{
	    // attributes not supported by this TransformerFactory
	}
	_nsContext = nsContext;
	_requestPrototype = requestPrototype;
	_requestParameters = requestParameters;
	_responseParameters = responseParameters;
	// Adapts the static TCache lookup to the ExpressionFactory interface that DOMExtractor and
	// DOMPopulator take.
	_expressionFactory = new ExpressionFactory()
	{
	    @Override
	    public XPathExpression getExpression(final NamespaceContext context,
		    final String xPathString) throws XPathExpressionException
	    {
		return TCache.getExpression(context, xPathString);
	    }

	};
    }

    @Override
    public Object unmarshal(Source source) throws IOException,
            XmlMappingException
    {
	// Only stream input is handled; any other Source type throws UnsupportedOperationException
	// rather than an XmlMappingException.
	if (source instanceof StreamSource)
	{
	    try
	    {
		// A transformer with no stylesheet copies its input unchanged, so this step only parses
		// the stream into a fresh DOM Document.
		Transformer tx = _transformerFactory.newTransformer();
		DOMResult result = new DOMResult();
		tx.transform(source, result);
		Document document = (Document) result.getNode();
		DOMExtractor extractor = new DOMExtractor(document, _nsContext,
			_expressionFactory);

		// Errors are split by stage. An XPath failure means the document parsed but a configured
		// location could not be evaluated; a transform failure means the stream was not readable
		// XML.
		return extractor.extractPayload(_responseParameters);
	    } catch (XPathExpressionException e)
	    {
		throw new UnmarshallingFailureException(
			"Cannot read payload from XML message", e);
	    } catch (TransformerException e)
	    {
		throw new UnmarshallingFailureException(
			"Cannot read XML from HTTP message", e);
	    }
	} else
	{
	    throw new UnsupportedOperationException(
		    "Only StreamResult is supported.");
	}
    }

    @Override
    public void marshal(Object payload, Result result) throws IOException,
	    XmlMappingException
    {
	if (result instanceof StreamResult)
	{
	    try
	    {
		// Nothing is written when there is no request prototype
		if (_requestPrototype != null)
		{
		    // The prototype is copied so that filling one request never changes the shared
		    // template that later requests start from.
		    Document document = clonePrototype();
		    DOMPopulator populator = new DOMPopulator(document,
			    _nsContext, _expressionFactory);
		    // The cast throws ClassCastException for anything that is not a Payload, which is the
		    // only type supports accepts.
		    populator.populateWithPayload((Payload) payload,
			    _requestParameters);
		    Transformer tx = _transformerFactory.newTransformer();
		    Source source = new DOMSource(populator.getDocument());
		    tx.transform(source, result);
		}
	    } catch (TransformerException e)
	    {
		throw new MarshallingFailureException(
			"Cannot create request XML from prototype", e);
	    } catch (XPathExpressionException e)
	    {
		throw new MarshallingFailureException(
			"Cannot update request XML from payload", e);
	    }
	} else
	{
	    throw new UnsupportedOperationException(
		    "Only StreamResult is supported.");
	}
    }

    /**
     * Copies the prototype with an identity transform from DOMSource to DOMResult, which builds a
     * new Document for the caller to change.
     */
    private Document clonePrototype() throws TransformerException
    {
	Transformer tx = _transformerFactory.newTransformer();
	Source source = new DOMSource(_requestPrototype);
	DOMResult result = new DOMResult();
	tx.transform(source, result);
	return (Document) result.getNode();
    }
    @Override
    public boolean supports(Class<?> type)
    {
	// Accepts Payload and any subclass or implementation of it.
	if (Payload.class.isAssignableFrom(type))
	{
	    return true;
	} else
	{
	    return false;
	}
    }
}
