/*
 * Gives repository subclasses their SQL text, a JdbcTemplate, and conversions between XML
 * calendars, JDBC timestamps, strings and long arrays. The constructor loads a resource bundle
 * named after the given class's canonical name. getSQLString then looks up a statement template
 * and its table names in that bundle, adds the schema to each table name, and fills the template
 * through MessageFormat. All timestamp helpers share one DatatypeFactory, and the converters that
 * take null return null.
 */
package com.ralnoro.tap.controller.data.internal;

import com.ralnoro.analytics.ph.common.util.SASDSTimeZoneCache;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ResourceBundle;

import javax.sql.DataSource;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;

public class JdbcRepositoryBase {

	private static final Logger _logger = LogManager.getLogger(JdbcRepositoryBase.class);
	
	private final ResourceBundle _sqlStrings;
	
	private final String _schemaName;
	
	private final DatatypeFactory _datatypeFactory;
	
	private final JdbcTemplate _jdbcTemplate;
		
	/**
	 * With no schema the bare table name is returned; otherwise the result is "schema.table", so
	 * schema SALES and table ORDERS give SALES.ORDERS.
	 */
	private String getTableName(String schemaName, String tableName) {
		if (schemaName != null) {
			return schemaName + "." + tableName;
		} else {
			return tableName.toString();
		}
	}
	
	/**
	 * The statement key and each table enum are looked up in the bundle by their toString value.
	 * The first table fills placeholder {0} and the others fill {1}, {2} and so on in argument
	 * order. The whole result is upper-cased, which includes any literals written in the template.
	 */
	protected String getSQLString(Enum<?> key, Enum<?> firstTable, Enum<?> ... otherTables) {
		String template = _sqlStrings.getString(key.toString());
		MessageFormat messageFormat = new MessageFormat(template);
		
		int i=0;
		Object[] parameters = new Object[1 + otherTables.length];
		parameters[i++] = getTableName(_schemaName, _sqlStrings.getString(firstTable.toString()));
		for (Enum<?> table : otherTables) {
			parameters[i++] = getTableName(_schemaName, _sqlStrings.getString(table.toString()));		
		}
		String retVal = messageFormat.format(parameters);
		_logger.trace(retVal.toUpperCase());
		return retVal.toUpperCase();
	}
	
	protected JdbcTemplate getJdbcTemplate() {
		return _jdbcTemplate;
	}

	public XMLGregorianCalendar getCurrentTimestamp() {
		GregorianCalendar cal = new GregorianCalendar();
		return _datatypeFactory.newXMLGregorianCalendar(cal);
	}
	
	/**
	 * Works on a calendar taken from base and subtracts the seconds, so a negative count moves
	 * forward; for example 12:00:30 minus 45 seconds gives 11:59:45.
	 */
	public XMLGregorianCalendar getTimestampOlderThanSeconds(XMLGregorianCalendar base, int seconds) {
		GregorianCalendar cal = base.toGregorianCalendar();
		cal.add(Calendar.SECOND, -1 * seconds);
		return _datatypeFactory.newXMLGregorianCalendar(cal);
	}
	
	/**
	 * Counts back whole calendar days from the current time, using the JVM default time zone.
	 */
	public XMLGregorianCalendar getTimestampOlderThan(int days) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.add(Calendar.DAY_OF_MONTH, -1 * days);
		return _datatypeFactory.newXMLGregorianCalendar(cal);
	}
	
	protected XMLGregorianCalendar fromString(String lexicalRepresentation) {
		if (lexicalRepresentation == null) {
			return null;
		}
		return _datatypeFactory.newXMLGregorianCalendar(lexicalRepresentation);
	}
	
	protected XMLGregorianCalendar fromTimestamp(Timestamp ts) {
		if (ts == null) {
			return null;
		}
		// The calendar uses the zone from SASDSTimeZoneCache.utcClone() rather than the default
		// zone, and the instant is taken from ts.getTime().
		GregorianCalendar cal = new GregorianCalendar(SASDSTimeZoneCache.utcClone());
		cal.setTimeInMillis(ts.getTime());
		XMLGregorianCalendar retVal = _datatypeFactory.newXMLGregorianCalendar(cal);
		if (_logger.isTraceEnabled()) {
			_logger.trace("Converting " + ts.toString() + " to " + retVal.toString());
		}
		return retVal;
	}

	protected Timestamp toTimestamp(XMLGregorianCalendar xgcal) {
		if (xgcal == null) {
			return null;
		}
		GregorianCalendar cal = xgcal.toGregorianCalendar();
		// The instant is kept as milliseconds since the epoch, so the offset in the XML value is
		// applied rather than dropped.
		Timestamp retVal = new Timestamp(cal.getTimeInMillis());
		if (_logger.isTraceEnabled()) {
			_logger.trace("Converting " + xgcal.toXMLFormat() + " to " + retVal.toString());
		}
		return retVal;
	}
	
	/**
	 * Unboxes each element in turn; a null element throws NullPointerException during unboxing.
	 */
	protected long[] tolongArray(List<Long> list) {
		long[] retVal = new long[list.size()];
		int i = 0;
		for (Long l : list) {
			retVal[i++] = l;
		}
		return retVal;
	}

	protected String truncateString(String original, int maxSize) {
		if (original == null) {
			return original;
		} else {
			// When maxSize equals the length, substring returns the whole string; "abcdef" with
			// maxSize 4 gives "abcd", and a negative maxSize makes substring throw.
			if (maxSize > original.length()) {
				return original;
			} else {
				return original.substring(0, maxSize);
			}
		}
	}
	
	protected String trimString(String original) {
		if (original == null) {
			return original;
		} else {
			return original.trim();
		}
	}

	/**
	 * Throws DatatypeConfigurationException when no DatatypeFactory implementation can be created,
	 * and ResourceBundle.getBundle throws MissingResourceException when no bundle matches the
	 * canonical name of cls.
	 */
	protected JdbcRepositoryBase(Class<?> cls, DataSource dataSource, String schemaName) throws DatatypeConfigurationException {
		_datatypeFactory = DatatypeFactory.newInstance();
		_sqlStrings = ResourceBundle.getBundle(cls.getCanonicalName());
		_jdbcTemplate = new JdbcTemplate(dataSource);
		_schemaName = schemaName;
	}
}
