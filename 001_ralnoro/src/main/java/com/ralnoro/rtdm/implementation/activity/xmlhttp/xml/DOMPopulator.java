/*
 * Writes payload values back into an existing XML document at configured XPath locations.
 * populateWithPayload picks the BODY parameters and reads each value from the Payload by name. It
 * turns the value into text with a nullProofToString overload and hands it to the four-argument
 * update, which finds the node through the ExpressionFactory and sets its value. No nodes are
 * created: each location must already exist in the document given to the constructor, which is
 * changed in place and returned.
 */
package com.ralnoro.rtdm.implementation.activity.xmlhttp.xml;

import com.ralnoro.analytics.ph.common.util.ExtendedISO8601DateTimeFormat;
import com.ralnoro.rtdm.implementation.activity.Payload;
import com.ralnoro.rtdm.implementation.activity.xmlhttp.config.HttpParameterType;
import com.ralnoro.rtdm.implementation.activity.xmlhttp.config.ParameterInfo;

import java.util.Calendar;
import java.util.List;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DOMPopulator {
	/**
	 * Namespace and qualified name used to mark a null value with xsi:nil="true", following XML
	 * Schema instance conventions.
	 */
	private static final String XSI_NAMESPACE =
			"http://www.w3.org/2001/XMLSchema-instance";
	private static final String NIL_NODE_NAME = "xsi:nil";

	final static private Logger _logger =
			LogManager.getLogger(
					DOMPopulator.class);

	private static final ExtendedISO8601DateTimeFormat _dateTimeFormatter =
			new ExtendedISO8601DateTimeFormat();

	private final Document _document;
	private final NamespaceContext _nsContext;
	private final ExpressionFactory _factory;

	public DOMPopulator(final Document document,
			final NamespaceContext nsContext,
			final ExpressionFactory factory) {
		_document = document;
		_nsContext = nsContext;
		_factory = factory;
	}

	public Document getDocument() {
		return _document;
	}

	public Document populateWithPayload(final Payload payload,
			final List<ParameterInfo> parameters)
			throws XPathExpressionException {
		// Non-BODY parameters are skipped, and their payload values are not written.
		for (final ParameterInfo parameter : parameters) {
			if (parameter.getHttpParameterType() == HttpParameterType.BODY) {
				switch (parameter.getDataType()) {
				case BOOLEAN:
					throw new RuntimeException("Unimplemented");
				case INT:
					if (parameter.isArray()) {
						throw new RuntimeException("Unimplemented");
					}
					update(parameter.getLocation(),
							payload.getLong(parameter.getName()));
					continue;
				case FLOAT:
					if (parameter.isArray()) {
						throw new RuntimeException("Unimplemented");
					}
					update(parameter.getLocation(),
							payload.getDouble(parameter.getName()));
					continue;
				case DATETIME:
					throw new RuntimeException("Unimplemented");
				case STRING:
					if (parameter.isArray()) {
						throw new RuntimeException("Unimplemented");
					}
					update(parameter.getLocation(),
							payload.getString(parameter.getName()));
					continue;
				case TABLE:
					throw new RuntimeException("Unimplemented");
				default:
					break;
				}
			}
		}
		// Returns the same document given to the constructor, now modified.
		return _document;
	}

	private void update(final String xPathString, final Long value)
			throws XPathExpressionException {
		// The Long binds to the Object overload of nullProofToString, so 42 is written as "42".
		update(_document,
				_nsContext,
				xPathString,
				nullProofToString(value));
	}

	private void update(final String xPathString, final Double value)
			throws XPathExpressionException {
		// The Double binds to the Double overload, so infinities are written as INF or -INF.
		update(_document,
				_nsContext,
				xPathString,
				nullProofToString(value));
	}

	private void update(final String xPathString, final String value)
			throws XPathExpressionException {
		update(_document,
				_nsContext,
				xPathString,
				value);
	}

	/**
	 * Throws IllegalArgumentException when the path selects nothing, so the document must already
	 * hold a node at each location; only the first match is changed.
	 */
	private void update(final Node base,
			final NamespaceContext nsContext,
			final String xPathString,
			final String value)
					throws XPathExpressionException {
		final XPathExpression expr = _factory.getExpression(
				nsContext,
				xPathString);
		Node node = (Node) expr.evaluate(base,
				XPathConstants.NODE);
		if (node == null) {
			throw new IllegalArgumentException("No node in document at " + xPathString);
		}
		// The parent cast assumes the selected node sits under an element. An attribute node has
		// no parent, and a null value only empties it.
		if (value == null) {
			// Null values are written as an empty text with xsi:nil on the owning element
			node.setNodeValue("");
			if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
				return;
			}
			node = node.getParentNode();
			final Element element = (Element) node;
			element.setAttributeNS(XSI_NAMESPACE,
					NIL_NODE_NAME,
					"true");
		} else {
			// Under DOM rules, setting the value of an element node has no effect, so the location
			// should select a text or attribute node.
			node.setNodeValue(value);
		}
	}

	private String nullProofToString(final Object obj) {
		return obj == null ? null : obj.toString();
	}

	private String nullProofToString(final Double obj) {
		if (obj == null) {
			return null;
		}
		if (obj.isInfinite()) {
			if (obj.doubleValue() == Double.NEGATIVE_INFINITY) {
				return "-INF";
			}
			return "INF";
		}
		return obj.toString();
	}

	private String nullProofToString(final Calendar cal) {
		// Formats with the shared ISO 8601 formatter; null stays null.
		return cal == null ? null : _dateTimeFormatter.format(cal);
	}
}
