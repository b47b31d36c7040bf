/*
 * Reads typed values out of a parsed XML document into a Payload or an RTDMTable. extractPayload
 * walks the parameter list and, by data type and array flag, calls a getter. Each getter runs an
 * XPath query through getSingleData, getArrayData or getTableData and passes the resulting strings
 * to a to* converter. Every XPath string becomes an expression through the ExpressionFactory under
 * the shared namespace context. Queries start from the document, or from a row node for table
 * cells, and a location that matches nothing yields null rather than an error.
 */
package com.ralnoro.rtdm.implementation.activity.xmlhttp.xml;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.util.ExtendedISO8601DateTimeFormat;
import com.ralnoro.rtdm.implementation.activity.Payload;
import com.ralnoro.rtdm.implementation.activity.xmlhttp.config.HttpParameterType;
import com.ralnoro.rtdm.implementation.activity.xmlhttp.config.LongToDateInfo;
import com.ralnoro.rtdm.implementation.activity.xmlhttp.config.ParameterInfo;
import com.ralnoro.rtdm.implementation.activity.xmlhttp.config.VarInfo;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DOMExtractor {
	final static private Logger _logger =
			LogManager.getLogger(
					DOMExtractor.class);

	/**
	 * Shared by all instances for ISO 8601 parsing in toCalendar.
	 */
	private static final ExtendedISO8601DateTimeFormat _dateTimeFormatter =
			new ExtendedISO8601DateTimeFormat();

	/**
	 * Root for every scalar and array query; table cells are read relative to row nodes instead.
	 */
	private final Document _document;
	/**
	 * Passed with every XPath string to the factory so that prefixed names in locations resolve.
	 */
	private final NamespaceContext _nsContext;
	/**
	 * Supplies the compiled expression for each location string.
	 */
	private final ExpressionFactory _factory;

	public DOMExtractor(final Document document,
			final NamespaceContext nsContext,
			final ExpressionFactory factory) {
		_document = document;
		_nsContext = nsContext;
		_factory = factory;
	}

	/**
	 * Only BODY parameters are read; the others are left out of the payload. Scalars use the full
	 * location, while arrays and tables use its stem and tip parts.
	 */
	public Payload extractPayload(final List<ParameterInfo> parameters)
			throws XPathExpressionException {
		final Payload retVal = new Payload();

		for (final ParameterInfo parameter : parameters) {
			if (parameter.getHttpParameterType() == HttpParameterType.BODY) {
				switch (parameter.getDataType()) {
				case BOOLEAN:
					if (parameter.isArray()) {
						retVal.setBooleanArray(parameter.getName(),
								getBooleanArray(parameter.getxPathStem(),
										parameter.getxPathTip()));
					} else {
						retVal.setBoolean(parameter.getName(),
								getBoolean(parameter.getLocation()));
					}
					break;
				case INT:
					if (parameter.isArray()) {
						retVal.setLongArray(parameter.getName(),
								getLongArray(parameter.getxPathStem(),
										parameter.getxPathTip()));
					} else {
						retVal.setLong(parameter.getName(),
								getLong(parameter.getLocation()));
					}
					break;
				case FLOAT:
					if (parameter.isArray()) {
						retVal.setDoubleArray(parameter.getName(),
								getDoubleArray(parameter.getxPathStem(),
										parameter.getxPathTip()));
					} else {
						retVal.setDouble(parameter.getName(),
								getDouble(parameter.getLocation()));
					}
					break;
				// DATETIME values carry the parameter's LongToDateInfo so that numeric timestamps
				// can be converted.
				case DATETIME:
					if (parameter.isArray()) {
						retVal.setCalendarArray(parameter.getName(),
								getCalendarArray(parameter.getxPathStem(),
										parameter.getxPathTip(),
										parameter.getLongToDateInfo()));
					} else {
						retVal.setCalendar(parameter.getName(),
								getCalendar(parameter.getLocation(),
										parameter.getLongToDateInfo()));
					}
					break;
				case STRING:
					if (parameter.isArray()) {
						retVal.setStringArray(parameter.getName(),
								getStringArray(parameter.getxPathStem(),
										parameter.getxPathTip()));
					} else {
						retVal.setString(parameter.getName(),
								getString(parameter.getLocation()));
					}
					break;
				case TABLE:
					// Tables are read the same way whether or not the parameter is an array
					retVal.setRTDMTable(parameter.getName(),
							getRTDMTable(parameter.getxPathStem(),
									parameter.getxPathTip(),
									parameter.getTableColumns()));
					break;
				// Data types without a case add nothing to the payload.
				default:
					break;
				}
			}
		}
		return retVal;
	}

	protected Boolean getBoolean(final String xPathString)
			throws XPathExpressionException {
		return toBoolean(getSingleData(_document,
				_nsContext,
				xPathString));
	}

	protected Long getLong(final String xPathString)
			throws XPathExpressionException {
		return toLong(getSingleData(_document,
				_nsContext,
				xPathString));
	}

	protected Double getDouble(final String xPathString)
			throws XPathExpressionException {
		return toDouble(getSingleData(_document,
				_nsContext,
				xPathString));
	}

	protected Calendar getCalendar(final String xPathString,
			final LongToDateInfo longToDateInfo)
					throws XPathExpressionException {
		return toCalendar(getSingleData(_document,
				_nsContext,
				xPathString),
				longToDateInfo);
	}

	protected String getString(final String xPathString)
			throws XPathExpressionException {
		return getSingleData(_document,
				_nsContext,
				xPathString);
	}

	protected RTDMTable getRTDMTable(final String xPathStringStem,
			final String xPathStringTip,
			final List<VarInfo> columns)
					throws XPathExpressionException {
		return getTableData(_document,
				_nsContext,
				xPathStringStem,
				xPathStringTip,
				columns);
	}

	protected List<Boolean> getBooleanArray(final String xPathStringStem,
			final String xPathStringTip)
					throws XPathExpressionException {
		return toBooleanArray(getArrayData(_document,
				_nsContext,
				xPathStringStem,
				xPathStringTip));
	}

	protected List<Long> getLongArray(final String xPathStringStem,
			final String xPathStringTip)
					throws XPathExpressionException {
		return toLongArray(getArrayData(_document,
				_nsContext,
				xPathStringStem,
				xPathStringTip));
	}

	protected List<Double> getDoubleArray(final String xPathStringStem,
			final String xPathStringTip)
					throws XPathExpressionException {
		return toDoubleArray(getArrayData(_document,
				_nsContext,
				xPathStringStem,
				xPathStringTip));
	}

	protected List<Calendar> getCalendarArray(final String xPathStringStem,
			final String xPathStringTip,
			final LongToDateInfo longToDateInfo)
					throws XPathExpressionException {
		return toCalendarArray(getArrayData(_document,
				_nsContext,
				xPathStringStem,
				xPathStringTip),
				longToDateInfo);
	}

	protected List<String> getStringArray(final String xPathStringStem,
			final String xPathStringTip)
					throws XPathExpressionException {
		return getArrayData(_document,
				_nsContext,
				xPathStringStem,
				xPathStringTip);
	}

	protected String getSingleData(final Node base,
			final NamespaceContext nsContext,
			final String xPathString)
					throws XPathExpressionException {
		if (_logger.isTraceEnabled()) {
			_logger.trace("Extracting single at:" + xPathString + " namespace:" + nsContext.toString());
		}
		final XPathExpression expr = _factory.getExpression(nsContext, xPathString);
		final Node node = (Node) expr.evaluate(base, XPathConstants.NODE);
		if (node == null) {
			return null;
		}
		final String retVal = node.getNodeValue();

		if (_logger.isDebugEnabled()) {
			_logger.debug("Extracted single:" + retVal + " at:" + xPathString + " namespace:" + nsContext.toString());
		}
		return retVal;
	}

	/**
	 * The stem picks one anchor node from base, and the tip is evaluated relative to it,
	 * collecting the value of every match in document order. A missing anchor returns null, while
	 * an anchor with no tip matches returns an empty list, so callers can tell the two apart.
	 */
	protected List<String> getArrayData(final Node base,
			final NamespaceContext nsContext,
			final String xPathStringStem, final String xPathStringTip)
					throws XPathExpressionException {
		if (_logger.isTraceEnabled()) {
			_logger.trace("Extracting array at:" + xPathStringStem + " " +
					xPathStringTip + " namespace:" + nsContext.toString());
		}
		final XPathExpression exprStem = _factory.getExpression(nsContext, xPathStringStem);
		final XPathExpression exprTip = _factory.getExpression(nsContext, xPathStringTip);

		final Node node = (Node) exprStem.evaluate(base, XPathConstants.NODE);
		if (node == null) {
			return null;
		}
		final NodeList nodes = (NodeList) exprTip.evaluate(node, XPathConstants.NODESET);
		final List<String> retVal = new ArrayList<String>(nodes.getLength());
		for (int i = 0; i < nodes.getLength(); i++) {
			retVal.add(nodes.item(i).getNodeValue());
		}
		if (_logger.isDebugEnabled()) {
			_logger.debug("Extracted array:" + retVal + " at:" + xPathStringStem +
					" " + xPathStringTip + " namespace:" + nsContext.toString());
		}
		return retVal;
	}

	/**
	 * Builds a table in two passes. All columns are first declared from the VarInfo list, then
	 * each node the tip selects under the stem node becomes one row. Row values are added in
	 * column order, so each value lines up with its column.
	 */
	protected RTDMTable getTableData(final Node base,
			final NamespaceContext nsContext,
			final String xPathStringStem, final String xPathStringTip,
			final List<VarInfo> columns)
					throws XPathExpressionException {
		if (_logger.isTraceEnabled()) {
			_logger.trace("Extracting table at:" + xPathStringStem + " " +
					xPathStringTip + " namespace:" + nsContext.toString() +
					" columns:" + columns);
		}
		final XPathExpression exprStem = _factory.getExpression(nsContext, xPathStringStem);
		final XPathExpression exprTip = _factory.getExpression(nsContext, xPathStringTip);

		final Node node = (Node) exprStem.evaluate(base, XPathConstants.NODE);
		// As with arrays, a missing stem node gives a null table, not an empty one.
		if (node == null) {
			return null;
		}
		final NodeList nodes = (NodeList) exprTip.evaluate(node, XPathConstants.NODESET);
		final RTDMTable retVal = new RTDMTable();

		// Add columns
		for (final VarInfo column : columns) {
			retVal.columnAdd(column.getName(), column.getDataType());
		}

		// Add rows
		for (int i = 0; i < nodes.getLength(); i++) {
			// Each cell location is evaluated relative to this row node, not the document, so
			// column locations are written from the row's point of view.
			final Node newBase = nodes.item(i);

			final List<Object> values = new ArrayList<Object>(columns.size());
			for (final VarInfo column : columns) {
				switch (column.getDataType()) {
				case BOOLEAN:
					values.add(toBoolean(getSingleData(newBase,
							nsContext,
							column.getLocation())));
					break;
				case INT:
					values.add(toLong(getSingleData(newBase,
							nsContext,
							column.getLocation())));
					break;
				case FLOAT:
					values.add(toDouble(getSingleData(newBase,
							nsContext,
							column.getLocation())));
					break;
				case DATETIME:
					values.add(toCalendar(getSingleData(newBase,
							nsContext,
							column.getLocation()),
							column.getLongToDateInfo()));
					break;
				case STRING:
					values.add(getSingleData(newBase,
							nsContext,
							column.getLocation()));
					break;
				default:
					// A TABLE column, or any other type without a case, stops the whole extraction
					// with UnsupportedOperationException.
					throw new UnsupportedOperationException(column.getDataType().toString());
				}
			}
			retVal.rowAdd(values);
		}

		if (_logger.isDebugEnabled()) {
			_logger.debug("Extracted table:" + retVal + " at:" + xPathStringStem +
					" " + xPathStringTip + " namespace:" + nsContext.toString() +
					" columns:" + columns);
		}
		return retVal;
	}

	/**
	 * Accepts "0" and "1" as well as text for Boolean.valueOf, which is true only for "true" in
	 * any letter case; "yes" or "TRUE " therefore become false, never an error.
	 */
	protected Boolean toBoolean(final String value) {
		if (value == null) {
			return null;
		}
		if (value.equals("0")) {
			return Boolean.FALSE;
		}
		if (value.equals("1")) {
			return Boolean.TRUE;
		}
		return Boolean.valueOf(value);
	}

	/**
	 * Non-numeric or out-of-range text, such as "12.5" or "", throws NumberFormatException from
	 * Long.valueOf.
	 */
	protected Long toLong(final String value) {
		if (value == null) {
			return null;
		}
		return Long.valueOf(value);
	}

	/**
	 * Maps the XML Schema spellings "INF", "-INF" and "NaN" first, since Double.valueOf reads
	 * "Infinity" but not "INF"; other text goes to Double.valueOf and throws NumberFormatException
	 * if it is not a number.
	 */
	protected Double toDouble(final String value) {
		if (value == null) {
			return null;
		}
		if (value.equals("INF")) {
			return Double.POSITIVE_INFINITY;
		}
		if (value.equals("-INF")) {
			return Double.NEGATIVE_INFINITY;
		}
		if (value.equals("NaN")) {
			return Double.NaN;
		}
		return Double.valueOf(value);
	}

	/**
	 * Without longToDateInfo, the text is parsed as an ISO 8601 date-time, and a ParseException is
	 * rethrown as RTDMException. With it, the text must be a whole number, parsed by toLong, and
	 * the conversion is left to longToDateInfo.
	 */
	protected Calendar toCalendar(final String value,
			final LongToDateInfo longToDateInfo) {
		if (value == null) {
			return null;
		}

		if (longToDateInfo == null) {
			try {
				return _dateTimeFormatter.parse(value);
			} catch (final ParseException e) {
				throw new RTDMException(e);
			}
		}
		return longToDateInfo.getCalendar(toLong(value));
	}

	/**
	 * The to*Array helpers keep null for a missing anchor and convert each element in order, so a
	 * null element stays null and one unparsable element fails the whole list.
	 */
	protected List<Boolean> toBooleanArray(final List<String> values) {
		if (values == null) {
			return null;
		}
		final List<Boolean> tmp = new ArrayList<Boolean>();
		final Iterator<String> it = values.iterator();
		while (it.hasNext()) {
			tmp.add(toBoolean(it.next()));
		}
		return tmp;
	}

	protected List<Long> toLongArray(final List<String> values) {
		if (values == null) {
			return null;
		}
		final List<Long> tmp = new ArrayList<Long>();
		final Iterator<String> it = values.iterator();
		while (it.hasNext()) {
			tmp.add(toLong(it.next()));
		}
		return tmp;
	}

	protected List<Double> toDoubleArray(final List<String> values) {
		if (values == null) {
			return null;
		}
		final List<Double> tmp = new ArrayList<Double>();
		final Iterator<String> it = values.iterator();
		while (it.hasNext()) {
			tmp.add(toDouble(it.next()));
		}
		return tmp;
	}

	protected List<Calendar> toCalendarArray(final List<String> values,
			final LongToDateInfo longToDateInfo) {
		if (values == null) {
			return null;
		}
		final List<Calendar> tmp = new ArrayList<Calendar>();
		final Iterator<String> it = values.iterator();
		while (it.hasNext()) {
			tmp.add(toCalendar(it.next(), longToDateInfo));
		}
		return tmp;
	}
}
