/*
 * Base helpers for configuration classes: one parses an XML string into a DOM document through
 * TCache, and the other pulls named values out of a property list. Both reject null input with
 * NullPointerException before doing any work.
 */
package com.ralnoro.rtdm.implementation.activity.xmlhttp.config;

import com.ralnoro.analytics.ph.common.jaxb.PropertyType;
import com.ralnoro.rtdm.implementation.activity.xmlhttp.xml.TCache;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XMLHttpConfig implements Serializable {
	static final private long serialVersionUID = -4072173784231409803L;

	static final private Logger _logger =
			LogManager.getLogger(XMLHttpConfig.class);

	protected Document loadDocument(final String domString) throws SAXException, IOException {
		if (domString == null) {
			throw new NullPointerException("domString is null!");
		}
		return TCache.parse(domString);
	}

	protected String[] extractProperties(final List<PropertyType> properties,
			final String... propertyNames) {
		if (properties == null) {
			throw new NullPointerException("List<PropertyType> is null!");
		}
		if (propertyNames == null) {
			throw new NullPointerException("propertyNames is null!");
		}
		if (_logger.isTraceEnabled()) {
			_logger.trace("Extracting properties:" + Arrays.toString(propertyNames));
		}
		// Result slots line up with propertyNames by index; a name that no property matches stays
		// null.
		String[] retVal = new String[propertyNames.length];

		// Names match case-insensitively, and a later duplicate property overwrites an earlier
		// one, e.g. names ("url","timeout") with properties [Timeout=5, TIMEOUT=9] give [null,
		// "9"].
		for (final PropertyType property : properties) {
			for (int i = 0; i < propertyNames.length; i++) {
				if (propertyNames[i].equalsIgnoreCase(property.getName())) {
					retVal[i] = property.getValue();
				}
			}
		}
		if (_logger.isDebugEnabled()) {
			_logger.debug("Extracted properties:" +
					Arrays.toString(propertyNames) + " " +
					Arrays.toString(retVal));
		}
		return retVal;
	}
}
