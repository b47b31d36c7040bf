/*
 * Compiles XPath strings with a supplied factory and reads the value of the first node an
 * expression selects.
 */
package com.ralnoro.rtdm.implementation.activity.xmlhttp.config;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Node;

public class XPathConfig {
		static final private Logger _logger =
				LogManager.getLogger(XPathConfig.class);

	protected XPathExpression createXPathExpression(final XPathFactory xPathFactory, final String xPathString)
			throws XPathExpressionException {
		if (_logger.isTraceEnabled()) {
			_logger.trace("Compiling xPath expression for long to date " + xPathString);
		}
		// A new XPath object is taken from the factory on each call, so no XPath instance is
		// shared between compiles.
		final XPath xpath = xPathFactory.newXPath();
		return xpath.compile(xPathString);
	}

	protected String readString(final Node node, final XPathExpression expr)
			throws XPathExpressionException {
		// NODE yields only the first match in document order; getNodeValue is null for element
		// nodes, so expressions should select text or attribute nodes.
		final Object result = expr.evaluate(node, XPathConstants.NODE);
		if (result == null) {
			return null;
		}
		return ((Node) result).getNodeValue();
	}
}
