package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.exp.exec.ExecutableTreeConverter;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.util.DatabaseDetector;
import com.ralnoro.analytics.ph.common.util.TimestampConverter;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import static java.sql.Types.BIGINT;
import static java.sql.Types.BIT;
import static java.sql.Types.BOOLEAN;
import static java.sql.Types.CHAR;
import static java.sql.Types.DATE;
import static java.sql.Types.DECIMAL;
import static java.sql.Types.DOUBLE;
import static java.sql.Types.FLOAT;
import static java.sql.Types.INTEGER;
import static java.sql.Types.LONGNVARCHAR;
import static java.sql.Types.LONGVARCHAR;
import static java.sql.Types.NCHAR;
import static java.sql.Types.NUMERIC;
import static java.sql.Types.NVARCHAR;
import static java.sql.Types.REAL;
import static java.sql.Types.SMALLINT;
import static java.sql.Types.TIMESTAMP;
import static java.sql.Types.TINYINT;
import static java.sql.Types.VARCHAR;

/**
 * Maps between SQL (JDBC) type constants and the corresponding {@link DataTypes} values.
 *
 */
public class SQLToRTDMTypeMappings {
    private final TimeZone _defaultTimeZone;
    private final TimestampConverter tc;
    
    /**
     * Small class intended for use to functionally map from an SQL type to an RTDM type.
     */
    public abstract class SQLToRTDMTypeMapping {
        private final DataTypes _rtdmType;
        
        private SQLToRTDMTypeMapping(DataTypes rtdmType) {
            _rtdmType = rtdmType;
        }
         
        /**
         * 
         * @param rtdmType
         * @param rs
         * @param ndx
         * @return Typically, data will either be a scalar primitive (including String) or a
         *         Calendar.
         * @throws SQLException
         */
        protected abstract Object getData(DataTypes rtdmType, ResultSet rs, int ndx)
                            throws SQLException;
        
        private DataTypes getRTDMType() {
            return _rtdmType;
        }
    }
    
    // Max and/or min SQL type constants:
    
    private boolean sqlTypeInSupportedRange(int sqlType) {
        // Both bounds come from the smallest and largest registered JDBC type constants, so a type
        // inside the range can still lack a mapping and leave a null slot in the table.
        return sqlType>=_minTypeConstant && sqlType<=_maxTypeConstant;
    }
    
    private int getNdxUnchecked(int sqlType) {
        // Offsets the JDBC constant so the smallest registered type lands at slot 0; for example,
        // if the minimum were -7 then type 4 would map to slot 11.
        return sqlType-_minTypeConstant;
    }
    
    /**
     * Range-checked form of the index lookup, so callers never index past either end of the table;
     * an unsupported constant raises an RTDMException instead.
     */
    private int getNdx(int sqlType) {
        if (!sqlTypeInSupportedRange(sqlType)) {
            throw new RTDMException("Unsupported SQL type "+sqlType);
        }
        
        return getNdxUnchecked(sqlType);
    }
    
    private SQLToRTDMTypeMapping getMapping(int colNum, ResultSetMetaData rsMeta)
                throws SQLException
    {
        SQLToRTDMTypeMapping mapping=null;
        int sqlType=rsMeta.getColumnType(colNum);
        if (sqlTypeInSupportedRange(sqlType)) {
            // DECIMAL and NUMERIC columns with a positive precision and zero scale are read
            // through the integer mapping; other such columns fall through to the floating-point
            // mapping registered for them.
            if (sqlType==DECIMAL || sqlType==NUMERIC) {
                int p=rsMeta.getPrecision(colNum);
                if (p>0) {
                    // That p<=0 is 'destructive' case is undocumented
                    int scale=rsMeta.getScale(colNum);  // Undocumented for p<=0, so go inside 
                                                        // with scale==0 condition
                    if (scale==0) {
                        // Whole number, treat as integer:
                        sqlType=INTEGER;
                    }
                }
            }
            // Safe without a range check because INTEGER is itself a registered key, so a remapped
            // type is still inside the range.
            int typeNdx=getNdxUnchecked(sqlType);
            mapping=_SQLToRTDMTypeMap[typeNdx];
        }
        
        // Covers both an out-of-range constant and a gap inside the range, and reports the table
        // and column name to help locate the offending column.
        if (null == mapping) {
            // Report table and column name:
            throw new RTDMException("Unsupported SQL type "
                                  + rsMeta.getColumnTypeName(colNum)
                                  + ". Table '"
                                  + rsMeta.getTableName(colNum)
                                  + "' Column '"
                                  + rsMeta.getColumnName(colNum)+"'");
        }
        return mapping;
    }
    
    /**
     * Get data from the next row of a {@link ResultSet}.
     * 
     * @param rtdmType
     *            Type of RTDM data to create from the SQL.
     * @param rs
     *            SQL {@link ResultSet}. The result set cursor is at the next row to be processed.
     * @param rsMeta
     *            SQL {@link ResultSet} meta description, used to guide SQL data extraction.
     * @param colNdx
     *            The one-based SQL column number to publish as the next data from the {@link ResultSet}.
     * @return SQL row data as a last resort Java {@link Object} in a conversion representative of the
     *          output RTDM variable, or {@code null} if NULL.
     * @throws SQLException
     *             JDBC Database access error.
     */
    public Object getData(DataTypes rtdmType, ResultSet rs, ResultSetMetaData rsMeta, int colNdx)
                    throws SQLException
    {
        // The mapping is chosen from the column's SQL type, while rtdmType picks the conversion it
        // applies, so the two can differ; an impossible pairing throws RTDMException.
        SQLToRTDMTypeMapping mapping = getMapping(colNdx, rsMeta);
        return mapping.getData(rtdmType, rs, colNdx);
    }
    
    /**
     * Gets the data type for the indicated column without getting the actual data.
     * 
     * @param colNdx
     *            One-based column index.
     * @param rsMeta
     *            SQL {@link ResultSet} meta description, used to guide SQL data extraction.
     * @return The {@link DataTypes} output type of the variable represented by the column.
     * @throws SQLException
     *             JDBC Database access error.
     */
    public DataTypes getRTDMType(int colNdx, ResultSetMetaData rsMeta) throws SQLException {
        SQLToRTDMTypeMapping mapping = getMapping(colNdx, rsMeta);
        return mapping.getRTDMType();
    }
    
    /**
     * Dense array indexed by the type constant minus _minTypeConstant, replacing the map after
     * construction; slots for unregistered types stay null.
     */
    private final SQLToRTDMTypeMapping _SQLToRTDMTypeMap[];
    
    private final int _minTypeConstant;
    private final int _maxTypeConstant;
    
    public SQLToRTDMTypeMappings(TimeZone defaultTimeZone) {
        
        _defaultTimeZone = defaultTimeZone;
        tc = new TimestampConverter(_defaultTimeZone);
        
        /*
         * The inner classes defined here have private access to members
         * of the enclosing object and this function.
         */
        SQLToRTDMTypeMapping INTMapping = new SQLToRTDMTypeMapping(DataTypes.INT) {
            @Override
            protected Object getData(DataTypes rtdmType, ResultSet rs, int ndx) throws SQLException {
                // getLong returns 0 for SQL NULL, so wasNull must be checked straight after the
                // read to tell NULL apart from a real zero.
                long sqlData = rs.getLong(ndx);
                if (rs.wasNull()) {
                    return null;
                }
                if (rtdmType == DataTypes.INT) {
                    return sqlData;
                }
                if (rtdmType == DataTypes.FLOAT) {
                    return ExecutableTreeConverter.longToDouble(sqlData);
                }
                if (rtdmType == DataTypes.BOOLEAN) {
                    // Any nonzero value, including negatives, becomes true.
                    return 0L != sqlData ? true : false;
                }
                throw new RTDMException("Cannot convert from INT to " + rtdmType.toString());
            }
        };

        SQLToRTDMTypeMapping BOOLEANMapping = new SQLToRTDMTypeMapping(DataTypes.BOOLEAN) {
            @Override
            protected Object getData(DataTypes rtdmType, ResultSet rs, int ndx) throws SQLException {
                // getBoolean returns false for SQL NULL, so wasNull has to be checked before the
                // value is used.
                boolean sqlData = rs.getBoolean(ndx);
                if (rs.wasNull()) {
                    return null;
                }
                if (rtdmType == DataTypes.BOOLEAN) {
                    return sqlData;
                }
                if (rtdmType == DataTypes.INT) {
                    return false == sqlData ? 0L : 1L;
                }
                if (rtdmType == DataTypes.FLOAT) {
                    return false == sqlData ? new Double(0.0) : new Double(1.0);
                }
                throw new RTDMException("Cannot convert from BOOLEAN to " + rtdmType.toString());
            }
        };

        SQLToRTDMTypeMapping FLOATMapping = new SQLToRTDMTypeMapping(DataTypes.FLOAT) {
            @Override
            protected Object getData(DataTypes rtdmType, ResultSet rs, int ndx) throws SQLException {
                // getDouble returns 0.0 for SQL NULL, so wasNull must be checked straight after
                // the read.
                double sqlData = rs.getDouble(ndx);
                if (rs.wasNull()) {
                    return null;
                }
                if (rtdmType == DataTypes.FLOAT) {
                    return sqlData;
                }
                if (rtdmType == DataTypes.INT) {
                    return ExecutableTreeConverter.doubleToLong(sqlData);
                }
                if (rtdmType == DataTypes.BOOLEAN) {
                    // Only an exact 0.0 is false; NaN compares unequal to 0.0 and becomes true.
                    return 0.0 != sqlData ? true : false;
                }
                throw new RTDMException("Cannot convert from FLOAT to " + rtdmType.toString());
            }
        };

        // Only a string target is allowed, and a SQL NULL comes back as null from getString.
        SQLToRTDMTypeMapping STRINGMapping = new SQLToRTDMTypeMapping(DataTypes.STRING) {
            @Override
            protected Object getData(DataTypes rtdmType, ResultSet rs, int ndx) throws SQLException {
                if (rtdmType == DataTypes.STRING) {
                    return rs.getString(ndx);
                }
                throw new RTDMException("Cannot convert from STRING to " + rtdmType.toString());
            }
        };

        SQLToRTDMTypeMapping DATETIMEMapping = new SQLToRTDMTypeMapping(DataTypes.DATETIME) {
            @Override
            protected Object getData(DataTypes rtdmType, ResultSet rs, int ndx) throws SQLException {
                if (rtdmType == DataTypes.DATETIME) {
                    // Teradata columns are read through the shared TimestampConverter instead of
                    // the calendar path below.
                    if (DatabaseDetector.isTeradata(rs)) {
                        return tc.getDateTime(rs, ndx);
                    }
                    else
                    {
                        // Read the timestamp using a calendar in the default time zone:
                        Calendar cal = new GregorianCalendar(_defaultTimeZone);
                        // Passing the calendar makes the driver interpret a timestamp that has no
                        // zone information in _defaultTimeZone.
                        Timestamp ts = rs.getTimestamp(ndx, cal);
                        if (null != ts) {
                            // Reuse the calendar to carry the timestamp's instant:
                            long millis = ts.getTime();
                            // A new calendar is built on every call, so returning it shares no
                            // state between rows or callers.
                            cal.setTimeInMillis(millis);
                            return cal;
                        } else {
                            return null;
                        }
                    }
                }
                throw new RTDMException("Cannot convert from DATETIME to " + rtdmType.toString());
            }
        };

        /*
         * We use a map because there is apparently no guarantee about sequential type constants
         * or the upper and lower bounds.
         */
        Map<Integer, SQLToRTDMTypeMapping> SQLToRTDMTypeMap 
        	= new HashMap<Integer, SQLToRTDMTypeMapping>();

        // Don't distinguish signed and unsigned integers:
        SQLToRTDMTypeMap.put(BIGINT, INTMapping);
        SQLToRTDMTypeMap.put(INTEGER, INTMapping);
        SQLToRTDMTypeMap.put(SMALLINT, INTMapping);
        SQLToRTDMTypeMap.put(TINYINT, INTMapping);
        SQLToRTDMTypeMap.put(BIT, BOOLEANMapping);
        SQLToRTDMTypeMap.put(BOOLEAN, BOOLEANMapping);
        SQLToRTDMTypeMap.put(DOUBLE, FLOATMapping);
        SQLToRTDMTypeMap.put(FLOAT, FLOATMapping);
        SQLToRTDMTypeMap.put(REAL, FLOATMapping);
        // Probably fractional types:
        SQLToRTDMTypeMap.put(DECIMAL, FLOATMapping);
        SQLToRTDMTypeMap.put(NUMERIC, FLOATMapping);
        // Character or character-like types:
        SQLToRTDMTypeMap.put(CHAR, STRINGMapping);
        SQLToRTDMTypeMap.put(LONGVARCHAR, STRINGMapping);
        SQLToRTDMTypeMap.put(VARCHAR, STRINGMapping);
        SQLToRTDMTypeMap.put(LONGNVARCHAR, STRINGMapping);
        SQLToRTDMTypeMap.put(NCHAR, STRINGMapping);
        SQLToRTDMTypeMap.put(NVARCHAR, STRINGMapping);
        // Date and time types:
        SQLToRTDMTypeMap.put(DATE, DATETIMEMapping);
        SQLToRTDMTypeMap.put(TIMESTAMP, DATETIMEMapping);

        Set<Integer> keySet = SQLToRTDMTypeMap.keySet();
        int maxTypeConstant, minTypeConstant;
        // Seeds both bounds with any one key; the map has just been filled, so the set is never
        // empty here.
        minTypeConstant = maxTypeConstant = keySet.iterator().next();
        for (int typeConstant : keySet) {
            minTypeConstant = Math.min(minTypeConstant, typeConstant);
            maxTypeConstant = Math.max(maxTypeConstant, typeConstant);
        }
        _maxTypeConstant = maxTypeConstant;
        _minTypeConstant = minTypeConstant;
        // The range bounds are assigned before this point because getNdx reads them; the array has
        // one slot for each constant from the minimum to the maximum.
        _SQLToRTDMTypeMap = new SQLToRTDMTypeMapping[getNdx(_maxTypeConstant) + 1];
        for (int typeConstant : keySet) {
            _SQLToRTDMTypeMap[getNdx(typeConstant)] = SQLToRTDMTypeMap.get(typeConstant);
        }
    }
}
