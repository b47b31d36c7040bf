/*
 * Supplies a compiled XPath expression for a location string under a given namespace context;
 * DOMExtractor and DOMPopulator get every expression through it.
 */
package com.ralnoro.rtdm.implementation.activity.xmlhttp.xml;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

public interface ExpressionFactory {
	XPathExpression getExpression(NamespaceContext nsContext, String xPathString)
			throws XPathExpressionException;
}
