package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.util.DatabaseDetector;
import com.ralnoro.analytics.ph.common.util.SASDSTimeZoneCache;
import com.ralnoro.analytics.ph.common.util.SASDateTime;
import com.ralnoro.analytics.ph.common.util.TimestampConverter;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * This class handles converting values to be mapped from places in RTDM to places in
 * external resources (such as a Database, or Java entities represented by JDBC resources).
 */
public class RTDMToSQLTypeMappings {

	/**
	 * One implementation per DataTypes value, indexed by ordinal. Each handles a null value by
	 * binding SQL NULL.
	 */
	private abstract class RTDMToSQLTypeMapping {
		protected abstract void setData(final PreparedStatement stm, final int pos, final Object value)
		throws SQLException;

		protected abstract void setData(final CallableStatement stm, final int pos, final Object value, final boolean isInOut) 
		throws SQLException;
		 
	}

	private final Calendar _defaultTimeZoneCalendar;

	private final TimestampConverter tc;

	private final RTDMToSQLTypeMapping[] _RTDMToSQLTypeMap;

	/**
	 * Constructor for RDTMToSQLTypeMappings. Uses UTC as the default timezone.
	 */
	public RTDMToSQLTypeMappings() {
		this(SASDSTimeZoneCache.utc());
	}

	/**
	 * Constructor for RTDMToSQLTypeMappings
	 * @param defaultTimeZone the default timezone for datetime values
	 */
	public RTDMToSQLTypeMappings(final TimeZone defaultTimeZone) {
		_defaultTimeZoneCalendar = new GregorianCalendar(defaultTimeZone);
		/* 
		 * Converter for Teradata datetime values, using the default timezone.
		 */
		tc = new TimestampConverter(defaultTimeZone);

		//Create the conversion map
		int maxOrdinal = DataTypes.values()[0].ordinal();
		for (DataTypes curVal : DataTypes.values())
			if (curVal.ordinal() > maxOrdinal)
				maxOrdinal = curVal.ordinal();
		_RTDMToSQLTypeMap = new RTDMToSQLTypeMapping[maxOrdinal + 1];

		_RTDMToSQLTypeMap[DataTypes.INT.ordinal()] = new RTDMToSQLTypeMapping() {
			@Override
			protected void setData(final PreparedStatement stm, final int pos, final Object value)
			throws SQLException {
				if (value == null) {
					stm.setNull(pos, Types.INTEGER);
				} else {
					// The value must be a Long; an Integer throws ClassCastException. It is bound
					// as a long even though the null case is typed INTEGER.
					stm.setLong(pos, ((Long) value));
				}
			}
			
			@Override
			protected void setData(final CallableStatement stm, final int pos, final Object value, final boolean isInOut)
			throws SQLException {
				if (isInOut) stm.registerOutParameter(pos, Types.BIGINT);

				if (value == null) {
					stm.setNull(pos, Types.BIGINT);
				} else {
					stm.setLong(pos, ((Long) value));
				}
			}
		};

		_RTDMToSQLTypeMap[DataTypes.FLOAT.ordinal()] = new RTDMToSQLTypeMapping() {
			@Override
			protected void setData(final PreparedStatement stm, final int pos, final Object value)
			throws SQLException {
				if (value == null) {
					stm.setNull(pos, Types.DOUBLE);
				} else {
					stm.setDouble(pos, ((Double) value));
				}
			}

			@Override
			protected void setData(final CallableStatement stm, final int pos, final Object value, final boolean isInOut)
			throws SQLException {
				if (isInOut) stm.registerOutParameter(pos, Types.DOUBLE);

				if (value == null) {
					stm.setNull(pos, Types.DOUBLE);
				} else {
					stm.setDouble(pos, ((Double) value));
				}
			}
		};

		_RTDMToSQLTypeMap[DataTypes.BOOLEAN.ordinal()] = new RTDMToSQLTypeMapping() {
			@Override
			protected void setData(final PreparedStatement stm, final int pos, final Object value)
			throws SQLException {
				if (value == null) {
					stm.setNull(pos, Types.BOOLEAN);
				} else {
					stm.setBoolean(pos, (Boolean) value);
				}
			}

			@Override
			protected void setData(final CallableStatement stm, final int pos, final Object value, final boolean isInOut)
			throws SQLException {
				// Callable statements receive booleans as 1 or 0 with INTEGER type, unlike the
				// prepared statement path, which uses setBoolean.
				if (isInOut) stm.registerOutParameter(pos, Types.INTEGER);
			
				if (value == null) {
					stm.setNull(pos, Types.INTEGER);
				} else {
					if ((Boolean) value) {
						stm.setLong(pos, 1);
					} else {
						stm.setLong(pos, 0);
					}
				}
			}
		};

		_RTDMToSQLTypeMap[DataTypes.DATETIME.ordinal()] = new RTDMToSQLTypeMapping() {

			@Override
			protected void setData(final PreparedStatement stm, final int pos, final Object value)
			throws SQLException {
				if (value == null) {
					stm.setNull(pos, Types.TIMESTAMP);
				} else {
					Calendar data = (Calendar) value;

					// Teradata datetimes go through the TimestampConverter; other databases get a
					// Timestamp read in the default zone calendar.
					if (DatabaseDetector.isTeradata(stm)) {
						tc.setDateTime(stm, pos, data);
					} else {
						Timestamp sqlDate = new Timestamp(data.getTimeInMillis());
						stm.setTimestamp(pos, sqlDate,
								getDefaultTimeZoneCalendar());
					}
				}
			}

			@Override
			protected void setData(final CallableStatement stm, final int pos, final Object value, final boolean isInOut) 
			throws SQLException {	
				// Callable statements receive datetimes as a DOUBLE holding SAS time, not as a
				// timestamp.
				if (isInOut) stm.registerOutParameter(pos, Types.DOUBLE);
				
				if (value == null) {
					stm.setNull(pos, Types.DOUBLE);
				} else {
					final Calendar cal = (Calendar) value;
					stm.setDouble(pos, SASDateTime.convertCalendarTimeToSASTime(cal));
				}
			}
		};

		_RTDMToSQLTypeMap[DataTypes.STRING.ordinal()] = new RTDMToSQLTypeMapping() {
			@Override
			protected void setData(final PreparedStatement stm, final int pos, final Object value) 
			throws SQLException {
				if (value == null) {
					stm.setNull(pos, Types.VARCHAR);
				} else {
					stm.setString(pos, (String) value);
				}
			}
			@Override
			protected void setData(final CallableStatement stm, final int pos, final Object value, final boolean isInOut)
			throws SQLException {
				if (isInOut) stm.registerOutParameter(pos, Types.VARCHAR);

				if (value == null) {
					stm.setNull(pos, Types.VARCHAR);
				} else {
					stm.setString(pos, (String) value);
				}
			}
		};
	}

	/**
	 * Set a value in a SQL Statement (PreparedStatement)
	 * @param stm Statement to set the value on
	 * @param rtdmType RTDM type of the value
	 * @param value Value to set in SQL resource
	 * @param pos Position of the value in the Statement
	 */
	public void setData(final PreparedStatement stm, final DataTypes rtdmType, final Object value, final int pos)
			throws SQLException {
		// rtdmType must not be null; the value's Java class must match the mapping's cast.
		_RTDMToSQLTypeMap[rtdmType.ordinal()].setData(stm, pos, value);
	}

	/**
	 * Set a value in a SQL Statement (CallableStatement)
	 * @param stm Statement to set the value on
	 * @param rtdmType RTDM type of the value
	 * @param value Value to set in SQL resource
	 * @param pos Position of the value in the Statement
	 * @param isInOut whether the parameter is also registered as an output parameter
	 */
	public void setData(final CallableStatement stm, final DataTypes rtdmType, final Object value, final int pos, final boolean isInOut)
	throws SQLException {
		_RTDMToSQLTypeMap[rtdmType.ordinal()].setData(stm, pos, value, isInOut);
	}

	/**
	 * Get a Calendar instance of the default timezone.
	 *
	 * @return Calendar
	 */
	private Calendar getDefaultTimeZoneCalendar() {
		// returns a copy so the shared instance is never modified
		return (Calendar) _defaultTimeZoneCalendar.clone();
	}
}
