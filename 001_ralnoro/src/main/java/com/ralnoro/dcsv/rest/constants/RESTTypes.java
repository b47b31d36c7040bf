/*
 * Maps each REST type name to a DataTypes value plus an array flag, and back again. Eleven enum
 * constants pair six scalar names with five array names. Three lookup maps are filled once when
 * the class loads, keyed by REST name, by scalar DataTypes value and by array DataTypes value.
 * Each lookup returns the single matching constant or throws IllegalArgumentException.
 */
package com.ralnoro.dcsv.rest.constants;

import com.ralnoro.analytics.ph.common.jaxb.DataTypes;

import java.util.HashMap;
import java.util.Map;

/**
 * Enum for RTDM types used in the REST API. This is necessary because the RTDM "Array" types
 * represent arrays of primitives and arrays do not align cleanly with the wrapped primitive types of
 * the REST API.
 * 
 *
 */
public enum RESTTypes {
    rBoolean(DataTypes.BOOLEAN, false, "boolean"),
    rInteger(DataTypes.INT, false, "integer"),
    rDecimal(DataTypes.FLOAT, false, "decimal"),
    rDateTime(DataTypes.DATETIME, false, "dateTime"),
    rString(DataTypes.STRING, false, "string"),
    rTable(DataTypes.TABLE, false, "table"),

    rBooleanArray(DataTypes.BOOLEAN, true, "booleanArray"),
    rIntegerArray(DataTypes.INT, true, "integerArray"),
    rDecimalArray(DataTypes.FLOAT, true, "decimalArray"),
    rDateTimeArray(DataTypes.DATETIME, true, "dateTimeArray"),
    rStringArray(DataTypes.STRING, true, "stringArray");

    private final DataTypes _rtdmType;
    private final boolean _isArray;
    private final String _restName;

    private RESTTypes(final DataTypes rtdmType, final boolean isArray, final String restName) {
        _rtdmType = rtdmType;
        _isArray = isArray;
        _restName = restName;
    }

    public DataTypes getRtdmType() {
        return _rtdmType;
    }

    public boolean isArray() {
        return _isArray;
    }

    public String getRestName() {
        return _restName;
    }

    private static final Map<String, RESTTypes> _nameMap;

    private static final Map<DataTypes, RESTTypes> _dataTypeMap;

    private static final Map<DataTypes, RESTTypes> _dataTypeArrayMap;

    static {
        _nameMap = new HashMap<String, RESTTypes>();
        _dataTypeMap = new HashMap<DataTypes, RESTTypes>();
        _dataTypeArrayMap = new HashMap<DataTypes, RESTTypes>();

        for (RESTTypes rt : RESTTypes.values()) {
            _nameMap.put(rt.getRestName(), rt);
            
            if (rt.isArray()) {
                _dataTypeArrayMap.put(rt.getRtdmType(), rt);
            } else {
                _dataTypeMap.put(rt.getRtdmType(), rt);
            }
        }
    }

    /**
     * Matching is an exact, case-sensitive HashMap lookup on the REST name, so "integer" gives
     * rInteger while "Integer" throws.
     */
    public static RESTTypes fromString(final String name) {
        final RESTTypes retVal = _nameMap.get(name);

        if (retVal == null) {
            throw new IllegalArgumentException("Unsupported type for REST operations: " + name);
        }

        return retVal;
    }

    /**
     * The flag chooses which map is searched, and each (type, flag) pair gives at most one
     * constant. For example, (INT, true) gives rIntegerArray. DataTypes.TABLE has only a scalar
     * entry, so asking for it with isArray true throws.
     */
    public static RESTTypes fromDataTypes(final DataTypes dataType, final boolean isArray) {
        final RESTTypes retVal;

        if (isArray) {
            retVal = _dataTypeArrayMap.get(dataType);
        } else {
            retVal = _dataTypeMap.get(dataType);
        }

        if (retVal == null) {
            throw new IllegalArgumentException("Unsupported type for REST operations: "
                    + dataType.toString());
        }

        return retVal;
    }
}
