/*
 * This class gathers the namespace prefixes that an activity's XML methods can use in XPath. After
 * the superclass constructor, the constructor visits each method's request prototype and walks its
 * element tree, recording each prefix declaration into one shared PrefixContext. getNsContext
 * hands that context to XPath compilation. Because PrefixContext compares by content, separate
 * configs with the same bindings share one cache entry when expressions are keyed by context.
 */
package com.ralnoro.rtdm.implementation.activity.xmlhttp.xml;

import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.rtdm.implementation.activity.xmlhttp.config.MarshallerConfig;
import com.ralnoro.rtdm.implementation.activity.xmlhttp.config.MethodConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The XML methods of one activity and the namespace prefixes their XPath locations may use.
 * The prefixes are those declared (xmlns:prefix) in the methods' request prototypes; where two
 * prototypes bind one prefix differently, the first method's binding is kept.
 */
public class XMLMarshallerConfig extends MarshallerConfig
{
    private static final long serialVersionUID = -1304558935447726263L;

    /**
     * This is filled only by collectPrefixes during construction, and getNsContext hands it out as
     * it is, not as a copy.
     */
    private final PrefixContext _nsContext = new PrefixContext();

    public XMLMarshallerConfig(XPathFactory xPathFactory, ActivityDefinition metadata)
    {
	// The loop fetches each method's config by name through getXMLMethodConfig, so those configs
	// must already exist when the superclass constructor returns.
	super(xPathFactory, metadata);
	for (ActivityMethodDefinitionType method : metadata.getMethods())
	{
	    Document prototype = getXMLMethodConfig(method.getName()).getRequestPrototype();
	    // A method without a request prototype adds no prefixes.
	    if (prototype != null)
	    {
		collectPrefixes(prototype.getDocumentElement());
	    }
	}
    }

    @Override
    protected MethodConfig loadMethodConfig(XPathFactory xPathFactory, ActivityMethodDefinitionType metadata)
    {
	// getXMLMethodConfig casts every method config to XMLMethodConfig, and that cast relies on the
	// configs being made here.
	return new XMLMethodConfig(xPathFactory, metadata);
    }

    public XMLMethodConfig getXMLMethodConfig(String name)
    {
	return (XMLMethodConfig) getMethodConfig(name);
    }

    public NamespaceContext getNsContext()
    {
	return _nsContext;
    }

    private void collectPrefixes(Element element)
    {
	NamedNodeMap attributes = element.getAttributes();
	// Only namespace-aware trees carry namespace URIs on attributes. In a tree parsed without
	// namespace awareness, getNamespaceURI is null and nothing is collected.
	for (int i = 0; i < attributes.getLength(); i++)
	{
	    Attr attr = (Attr) attributes.item(i);
	    // The test matches only prefixed declarations (xmlns:p). A default declaration (xmlns) has
	    // no xmlns prefix, so it is skipped.
	    if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attr.getNamespaceURI())
		    && XMLConstants.XMLNS_ATTRIBUTE.equals(attr.getPrefix()))
	    {
		// putIfAbsent keeps the first binding. For example, if xmlns:s is bound to one URI in the
		// first prototype and to another in a later one, s keeps the first URI.
		_nsContext._uris.putIfAbsent(attr.getLocalName(), attr.getValue());
	    }
	}
	// The walk is recursive, so declarations on nested elements count too, and a deeper tree means
	// a deeper call stack.
	for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
	{
	    if (child.getNodeType() == Node.ELEMENT_NODE)
	    {
		collectPrefixes((Element) child);
	    }
	}
    }

    /**
     * Prefix to namespace URI bindings; equal by content, so compiled expressions can be shared
     * between copies.
     */
    private static class PrefixContext implements NamespaceContext, Serializable
    {
	private static final long serialVersionUID = 4106361410683327305L;

	private final Map<String, String> _uris = new HashMap<String, String>();

	@Override
	public String getNamespaceURI(String prefix)
	{
	    // A null prefix is rejected, as the NamespaceContext contract requires.
	    if (prefix == null)
	    {
		throw new IllegalArgumentException("prefix is null");
	    }
	    if (XMLConstants.XML_NS_PREFIX.equals(prefix))
	    {
		return XMLConstants.XML_NS_URI;
	    }
	    if (XMLConstants.XMLNS_ATTRIBUTE.equals(prefix))
	    {
		return XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
	    }
	    String uri = _uris.get(prefix);
	    // An unknown prefix gives NULL_NS_URI rather than null, as the contract requires.
	    return uri == null ? XMLConstants.NULL_NS_URI : uri;
	}

	@Override
	public String getPrefix(String namespaceURI)
	{
	    // When several prefixes share a URI, the one returned depends on HashMap order, so the
	    // choice is not fixed.
	    Iterator<String> prefixes = getPrefixes(namespaceURI);
	    return prefixes.hasNext() ? prefixes.next() : null;
	}

	@Override
	public Iterator<String> getPrefixes(String namespaceURI)
	{
	    if (namespaceURI == null)
	    {
		throw new IllegalArgumentException("namespaceURI is null");
	    }
	    List<String> retVal = new ArrayList<String>();
	    // The xml and xmlns URIs are fixed to their reserved prefixes. Any other URI is searched
	    // for among the collected bindings.
	    if (XMLConstants.XML_NS_URI.equals(namespaceURI))
	    {
		retVal.add(XMLConstants.XML_NS_PREFIX);
	    } else if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(namespaceURI))
	    {
		retVal.add(XMLConstants.XMLNS_ATTRIBUTE);
	    } else
	    {
		for (Map.Entry<String, String> e : _uris.entrySet())
		{
		    if (e.getValue().equals(namespaceURI))
		    {
			retVal.add(e.getKey());
		    }
		}
	    }
	    return retVal.iterator();
	}

	@Override
	public boolean equals(Object obj)
	{
	    // Equality depends only on the bindings, so two configs whose prototypes declare the same
	    // prefixes are equal contexts.
	    return obj instanceof PrefixContext && ((PrefixContext) obj)._uris.equals(_uris);
	}

	@Override
	public int hashCode()
	{
	    // The hash comes from the same map as equals, which keeps the two consistent for use as a
	    // HashMap key.
	    return _uris.hashCode();
	}
    }
}
