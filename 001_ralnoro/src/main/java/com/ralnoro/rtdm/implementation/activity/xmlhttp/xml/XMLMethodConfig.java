package com.ralnoro.rtdm.implementation.activity.xmlhttp.xml;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.rtdm.implementation.activity.xmlhttp.config.MethodConfig;

import java.io.IOException;

import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * A method's settings with its request prototype parsed into a document. The document is not
 * serializable: it is parsed when the configuration is made and again after deserialization.
 */
public class XMLMethodConfig extends MethodConfig
{
    private static final long serialVersionUID = 5427604126403986512L;

    /**
     * Transient, so after deserialization this is null until getRequestPrototype parses the string
     * again.
     */
    private transient Document _requestPrototype;

    public XMLMethodConfig(XPathFactory xPathFactory, ActivityMethodDefinitionType metadata)
    {
	super(xPathFactory, metadata);
	// Parsed here so a prototype that is not XML fails when the activity is loaded
	_requestPrototype = parseRequestPrototype();
    }

    /**
     * The parsed prototype, or null when the method has none. Readers must not change it.
     */
    public synchronized Document getRequestPrototype()
    {
	// Null after deserialization, and always null for a method with no prototype string, which is
	// then checked again on every call.
	if (_requestPrototype == null)
	{
	    _requestPrototype = parseRequestPrototype();
	}
	return _requestPrototype;
    }

    private Document parseRequestPrototype()
    {
	if (getRequestPrototypeString() == null)
	{
	    return null;
	}
	try
	{
	    return loadDocument(getRequestPrototypeString());
	} catch (SAXException | IOException e)
	{
	    // Parse errors are rethrown unchecked, naming the activity method.
	    throw new RTDMException("Cannot parse request prototype", e, "Activity Method=" + getName());
	}
    }
}
