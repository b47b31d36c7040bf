/*
 * Converts values produced while evaluating an expression tree into the Java form of a requested
 * ParseTreeType: INT as Long, FLOAT as Double, BOOL as Boolean, DATE as Calendar, TIME as
 * TimeValue, STRING as String, TABLE as RTDMTable and arrays as List. The general convert entry
 * point dispatches on the target type to one converter per type. Most converters come in three
 * overloads: one reads an ExecutableTree node through its typed getter, one takes a token, a
 * declared value type and a raw object, and one takes a ConstVariableInterface, checks that it is
 * not missing and then delegates to the token form. Numeric paths go through a finite check and a
 * 2^53 range check, so NaN, infinities and integers without an exact double raise evaluation
 * errors instead of silently losing value. Cast failures become
 * DataTypeConversionUnexpectedEvaluationException carrying the token.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.ConstVariableInterface;
import com.ralnoro.analytics.ph.common.RTDMTable;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.ArrayExpectedEvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.DataTypeConversionUnexpectedEvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.DoubleLossOfPrecisionEvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.NullValueEvaluationException;

import java.util.Calendar;
import java.util.List;

/**
 * Holds only static conversions and has no state; the private constructor keeps it from being
 * instantiated.
 */
public class ExecutableTreeConverter {

    private ExecutableTreeConverter() {
    }

    /**
     * Equals 2^53. From this magnitude upward a double can no longer represent every integer, so
     * both doubleToLong and longToDouble reject any value whose absolute value reaches it; for
     * example, 9007199254740993 has no exact double.
     */
    private static final double MACINTDOUB = 9.007199254740992E15;

    /**
     * Returns its argument unchanged when it is finite. NaN or an infinity is reported as a
     * NullValueEvaluationException, so a result such as 0.0/0.0 reaches callers as a missing value
     * rather than as a number.
     */
    private static double getCheckedDoubleValue(final double dVal) throws EvaluationException {
        if (Double.isInfinite(dVal) || Double.isNaN(dVal)) {
            throw new NullValueEvaluationException("Double in Infinite or NAN");
        }
        return dVal;
    }

    /**
     * Converts val to the type the node expects, using the node's text as the token in error
     * messages and the node's data type as the declared type of val.
     */
    public static Object convert(final ParseTreeExecutionContext cxt, final ExecutableTree node, final Object val)
            throws EvaluationException {
        return convert(cxt, node.getText(), node.getExpectedType(), node.getDataType(), val);
    }

    /**
     * Central dispatcher: targetType picks the converter, and valueType tells that converter how
     * val is currently represented. A null passes through when both types are equal, and is
     * rejected for the three primitive-backed targets.
     */
    public static Object convert(final ParseTreeExecutionContext cxt, final String token, final ParseTreeType targetType,
            final ParseTreeType valueType, final Object val) throws EvaluationException {
        try {
            // The value types are equal and the value is null so there is nothing
            // to convert...
            if (targetType == valueType && null == val) {
                return val;
            }
            // A null value cannot be converted to a primitive based type.
            if (null == val && (targetType == ParseTreeType.BOOL || targetType == ParseTreeType.FLOAT
                    || targetType == ParseTreeType.INT)) {
                throw new NullValueEvaluationException(token);
            }
            // Convert the value to the correct data type..
            if (targetType.isArray()) {
                return convertToArray(cxt, token, targetType, val);
            } else if (targetType == ParseTreeType.BOOL) {
                return convertToBoolean(cxt, token, valueType, val);
            } else if (targetType == ParseTreeType.DATE) {
                return convertToDate(cxt, token, valueType, val);
            } else if (targetType == ParseTreeType.TIME) {
                return convertToTime(cxt, token, valueType, val);
            } else if (targetType == ParseTreeType.FLOAT) {
                // FLOAT and INT results are boxed because this method returns Object; for example,
                // a BOOL true aimed at INT yields Long 1.
                return new Double(convertToDouble(cxt, token, valueType, val));
            } else if (targetType == ParseTreeType.INT) {
                return new Long(convertToLong(cxt, token, valueType, val));
            } else if (targetType == ParseTreeType.STRING) {
                return convertToString(cxt, token, valueType, val);
            } else if (targetType == ParseTreeType.TABLE) {
                return convertToTable(cxt, token, valueType, val);
            } else if (targetType == ParseTreeType.ANY) {
                // ANY accepts the value as it is, with no check of its class.
                return val;
            } else {
                // A target type not matched above is treated as an internal assertion failure, not
                // as an evaluation error.
                throw new RDMAssertionException("Unexpected data type");
            }
        } catch (final ClassCastException ex) {
            throw new DataTypeConversionUnexpectedEvaluationException(token, targetType.toString(), val.getClass()
                    .getName());
        }
    }

    /**
     * Node form. Only FLOAT nodes (narrowed by doubleToLong) and BOOL nodes (true gives 1, false
     * gives 0) are accepted. Any other node type raises a conversion error carrying the node's
     * text, INT as the target and the node's type.
     */
    public static long convertToLong(final ParseTreeExecutionContext cxt, final ExecutableTree node)
            throws EvaluationException {
        final ParseTreeType dType = node.getDataType();
        if (dType == ParseTreeType.FLOAT) {
            return doubleToLong(node.getDoubleValue(cxt));
        } else if (dType == ParseTreeType.BOOL) {
            return (node.getBooleanValue(cxt)) ? 1 : 0;
        } else {
            throw new DataTypeConversionUnexpectedEvaluationException(node.getText(), ParseTreeType.INT, dType);
        }
    }

    /**
     * Token form. valExpectedType states how val is stored: a Long is unwrapped, a Double is
     * narrowed by doubleToLong, and a Boolean maps to 1 or 0.
     */
    public static long convertToLong(final ParseTreeExecutionContext cxt, final String token,
            final ParseTreeType valExpectedType, final Object val) throws EvaluationException {
        final ParseTreeType targetType = ParseTreeType.INT;
        try {
            if (valExpectedType == ParseTreeType.INT) {
                return ((Long) val).longValue();
            } else if (valExpectedType == ParseTreeType.FLOAT) {
                return doubleToLong(((Double) val).doubleValue());
            } else if (valExpectedType == ParseTreeType.BOOL) {
                return (((Boolean) val).booleanValue()) ? 1 : 0;
            } else if (valExpectedType == ParseTreeType.ANY) {
                // ANY re-enters with INT as the declared type, so an ANY value must already be a
                // Long. Anything else fails the cast and is reported as a conversion error.
                return convertToLong(cxt, token, targetType, val);
            } else {
                throw new DataTypeConversionUnexpectedEvaluationException(token, targetType, valExpectedType);
            }
        } catch (final ClassCastException ex) {
            throw new DataTypeConversionUnexpectedEvaluationException(token, targetType, valExpectedType);
        }
    }

    /**
     * Variable form. A missing variable raises NullValueEvaluationException with its name.
     * Otherwise the variable's type and array flag build the ParseTreeType that is passed, with
     * the variable name as token, to the token form.
     */
    public static long convertToLong(final ParseTreeExecutionContext cxt, final ConstVariableInterface var)
            throws EvaluationException {
        if (var.isMissing()) {
            throw new NullValueEvaluationException(var.getName());
        }
        return convertToLong(cxt, var.getName(), ParseTreeType.valueOf(var.getType(), var.isArray()), var.getValue());
    }

    /**
     * Checks finiteness, then rejects magnitudes of 2^53 or more, then truncates toward zero. For
     * example, 3.9 gives 3, -3.9 gives -3, and 1e16 throws
     * DoubleLossOfPrecisionEvaluationException.
     */
    public static long doubleToLong(final double val) throws EvaluationException {
        getCheckedDoubleValue(val);
        if (val >= MACINTDOUB || val <= -MACINTDOUB) {
            throw new DoubleLossOfPrecisionEvaluationException(Double.toString(val));
        }
        return (long) val;
    }

    /**
     * Widening is allowed only below 2^53 in magnitude, so each accepted long has an exact double.
     * 9007199254740992 itself is already rejected.
     */
    public static double longToDouble(final long val) throws EvaluationException {
        if (val >= MACINTDOUB || val <= -MACINTDOUB) {
            throw new DoubleLossOfPrecisionEvaluationException(Double.toString(val));
        }
        return val;
    }

    /**
     * Node form. INT nodes are widened through longToDouble and BOOL nodes become 1.0 or 0.0.
     * Every other node type, FLOAT included, raises a conversion error.
     */
    public static double convertToDouble(final ParseTreeExecutionContext cxt, final ExecutableTree node)
            throws EvaluationException {
        final ParseTreeType dType = node.getDataType();
        if (dType == ParseTreeType.INT) {
            return longToDouble(node.getLongValue(cxt));
        } else if (dType == ParseTreeType.BOOL) {
            return (node.getBooleanValue(cxt)) ? 1 : 0;
        } else {
            throw new DataTypeConversionUnexpectedEvaluationException(node.getText(), ParseTreeType.FLOAT, dType);
        }
    }

    /**
     * Token form, mirroring convertToLong: a Long is widened through longToDouble, a Double is
     * checked for NaN or infinity, a Boolean becomes 1.0 or 0.0, and ANY is retried as FLOAT, so
     * it must already be a Double.
     */
    public static double convertToDouble(final ParseTreeExecutionContext cxt, final String token,
            final ParseTreeType valExpectedType, final Object val) throws EvaluationException {
        final ParseTreeType targetType = ParseTreeType.FLOAT;
        try {
            if (valExpectedType == ParseTreeType.INT) {
                return longToDouble(((Long) val).longValue());
            } else if (valExpectedType == ParseTreeType.FLOAT) {
                return getCheckedDoubleValue(((Double) val).doubleValue());
            } else if (valExpectedType == ParseTreeType.BOOL) {
                return (((Boolean) val).booleanValue()) ? 1 : 0;
            } else if (valExpectedType == ParseTreeType.ANY) {
                return convertToDouble(cxt, token, targetType, val);
            } else {
                throw new DataTypeConversionUnexpectedEvaluationException(token, targetType, valExpectedType);
            }
        } catch (final ClassCastException ex) {
            throw new DataTypeConversionUnexpectedEvaluationException(token, targetType, valExpectedType);
        }
    }

    /**
     * Same missing check and delegation as the other variable forms, with FLOAT as the target.
     */
    public static double convertToDouble(final ParseTreeExecutionContext cxt, final ConstVariableInterface var)
            throws EvaluationException {
        if (var.isMissing()) {
            throw new NullValueEvaluationException(var.getName());
        }
        return convertToDouble(cxt, var.getName(), ParseTreeType.valueOf(var.getType(), var.isArray()), var.getValue());
    }

    /**
     * Converts by runtime class instead of a declared type, testing Double, Long and Boolean in
     * that order. Any other class raises a conversion error with an empty token; for example, the
     * String "1" is not parsed.
     */
    public static double convertToDouble(final Object val) throws EvaluationException {
        if (val instanceof Double) {
            return getCheckedDoubleValue((Double) val);
        } else if (val instanceof Long) {
            return longToDouble((Long) val);
        } else if (val instanceof Boolean) {
            return ((Boolean) val).booleanValue() ? 1 : 0;
        }
        throw new DataTypeConversionUnexpectedEvaluationException("", Double.class.getName(), val.getClass().getName());
    }

    /**
     * No node type converts to STRING here, so this always raises a conversion error carrying the
     * node text and its data type.
     */
    public static String convertToString(final ParseTreeExecutionContext cxt, final ExecutableTree node)
            throws EvaluationException {
        throw new DataTypeConversionUnexpectedEvaluationException(node.getText(), ParseTreeType.STRING,
                node.getDataType());
    }

    /**
     * Token form. Only values declared STRING pass, by a cast. ANY is retried as STRING, so it
     * must hold a String; a null declared ANY comes back as null.
     */
    public static String convertToString(final ParseTreeExecutionContext cxt, final String token,
            final ParseTreeType valExpectedType, final Object val) throws EvaluationException {
        final ParseTreeType targetType = ParseTreeType.STRING;
        try {
            if (valExpectedType == ParseTreeType.STRING) {
                return (String) val;
            } else if (valExpectedType == ParseTreeType.ANY) {
                return convertToString(cxt, token, targetType, val);
            } else {
                throw new DataTypeConversionUnexpectedEvaluationException(token, targetType, valExpectedType);
            }
        } catch (final ClassCastException ex) {
            throw new DataTypeConversionUnexpectedEvaluationException(token, targetType, valExpectedType);
        }
    }

    /**
     * Same missing check and delegation as the other variable forms, with STRING as the target.
     */
    public static String convertToString(final ParseTreeExecutionContext cxt, final ConstVariableInterface var)
            throws EvaluationException {
        if (var.isMissing()) {
            throw new NullValueEvaluationException(var.getName());
        }
        return convertToString(cxt, var.getName(), ParseTreeType.valueOf(var.getType(), var.isArray()), var.getValue());
    }

    /**
     * Node form. A nonzero INT or FLOAT is true, so 0.5 gives true and 0 gives false. A NaN or
     * infinite FLOAT raises through getCheckedDoubleValue, and other node types raise a conversion
     * error.
     */
    public static boolean convertToBoolean(final ParseTreeExecutionContext cxt, final ExecutableTree node)
            throws EvaluationException {
        final ParseTreeType dType = node.getDataType();
        if (dType == ParseTreeType.INT) {
            return node.getLongValue(cxt) != 0L;
        } else if (dType == ParseTreeType.FLOAT) {
            return getCheckedDoubleValue(node.getDoubleValue(cxt)) != 0.0D;
        } else {
            throw new DataTypeConversionUnexpectedEvaluationException(node.getText(), ParseTreeType.BOOL, dType);
        }
    }

    /**
     * Token form. A Boolean is unwrapped, and a Long or a Double is compared with zero. ANY is
     * retried as BOOL, so it must already be a Boolean.
     */
    public static boolean convertToBoolean(final ParseTreeExecutionContext cxt, final String token,
            final ParseTreeType valExpectedType, final Object val) throws EvaluationException {
        final ParseTreeType targetType = ParseTreeType.BOOL;
        try {
            if (valExpectedType == ParseTreeType.BOOL) {
                return ((Boolean) val).booleanValue();
            } else if (valExpectedType == ParseTreeType.INT) {
                return ((Long) val).longValue() != 0L;
            } else if (valExpectedType == ParseTreeType.FLOAT) {
                return getCheckedDoubleValue(((Double) val).doubleValue()) != 0.0D;
            } else if (valExpectedType == ParseTreeType.ANY) {
                return convertToBoolean(cxt, token, targetType, val);
            } else {
                throw new DataTypeConversionUnexpectedEvaluationException(token, targetType, valExpectedType);
            }
        } catch (final ClassCastException ex) {
            throw new DataTypeConversionUnexpectedEvaluationException(token, targetType, valExpectedType);
        }
    }

    /**
     * Same missing check and delegation as the other variable forms, with BOOL as the target.
     */
    public static boolean convertToBoolean(final ParseTreeExecutionContext cxt, final ConstVariableInterface var)
            throws EvaluationException {
        if (var.isMissing()) {
            throw new NullValueEvaluationException(var.getName());
        }
        return convertToBoolean(cxt, var.getName(), ParseTreeType.valueOf(var.getType(), var.isArray()), var.getValue());
    }

    /**
     * No node type converts to DATE here, so this always raises a conversion error.
     */
    public static Calendar convertToDate(final ParseTreeExecutionContext cxt, final ExecutableTree node)
            throws EvaluationException {
        throw new DataTypeConversionUnexpectedEvaluationException(node.getText(), ParseTreeType.DATE,
                node.getDataType());
    }

    /**
     * Token form. Only a value declared DATE, or declared ANY and holding a Calendar, passes; the
     * same Calendar object is returned after the cast.
     */
    public static Calendar convertToDate(final ParseTreeExecutionContext cxt, final String token,
            final ParseTreeType valExpectedType, final Object val) throws EvaluationException {
        final ParseTreeType targetType = ParseTreeType.DATE;
        try {
            if (valExpectedType == ParseTreeType.DATE) {
                return (Calendar) val;
            } else if (valExpectedType == ParseTreeType.ANY) {
                return convertToDate(cxt, token, targetType, val);
            } else {
                throw new DataTypeConversionUnexpectedEvaluationException(token, targetType, valExpectedType);
            }
        } catch (final ClassCastException ex) {
            throw new DataTypeConversionUnexpectedEvaluationException(token, targetType, valExpectedType);
        }
    }

    public static Calendar convertToDate(final ParseTreeExecutionContext cxt, final ConstVariableInterface var)
            throws EvaluationException {
        if (var.isMissing()) {
            throw new NullValueEvaluationException(var.getName());
        }
        return convertToDate(cxt, var.getName(), ParseTreeType.valueOf(var.getType(), var.isArray()), var.getValue());
    }

    /**
     * No node type converts to TIME here, so this always raises a conversion error.
     */
    public static TimeValue convertToTime(final ParseTreeExecutionContext cxt, final ExecutableTree node)
            throws EvaluationException {
        throw new DataTypeConversionUnexpectedEvaluationException(node.getText(), ParseTreeType.TIME,
                node.getDataType());
    }

    /**
     * Token form. Only a value declared TIME, or declared ANY and holding a TimeValue, passes
     * unchanged.
     */
    public static TimeValue convertToTime(final ParseTreeExecutionContext cxt, final String token,
            final ParseTreeType valExpectedType, final Object val) throws EvaluationException {
        final ParseTreeType targetType = ParseTreeType.TIME;
        try {
            if (valExpectedType == ParseTreeType.TIME) {
                return (TimeValue) val;
            } else if (valExpectedType == ParseTreeType.ANY) {
                return convertToTime(cxt, token, targetType, val);
            } else {
                throw new DataTypeConversionUnexpectedEvaluationException(token, targetType, valExpectedType);
            }
        } catch (final ClassCastException ex) {
            throw new DataTypeConversionUnexpectedEvaluationException(token, targetType, valExpectedType);
        }
    }

    public static TimeValue convertToTime(final ParseTreeExecutionContext cxt, final ConstVariableInterface var)
            throws EvaluationException {
        if (var.isMissing()) {
            throw new NullValueEvaluationException(var.getName());
        }
        return convertToTime(cxt, var.getName(), ParseTreeType.valueOf(var.getType(), var.isArray()), var.getValue());
    }

    /**
     * No node type converts to TABLE here, so this always raises a conversion error.
     */
    public static RTDMTable convertToTable(final ParseTreeExecutionContext cxt, final ExecutableTree node)
            throws EvaluationException {
        throw new DataTypeConversionUnexpectedEvaluationException(node.getText(), ParseTreeType.TABLE,
                node.getDataType());
    }

    /**
     * Token form. Only a value declared TABLE, or declared ANY and holding an RTDMTable, passes
     * unchanged.
     */
    public static RTDMTable convertToTable(final ParseTreeExecutionContext cxt, final String token,
            final ParseTreeType valExpectedType, final Object val) throws EvaluationException {
        final ParseTreeType targetType = ParseTreeType.TABLE;
        try {
            if (valExpectedType == ParseTreeType.TABLE) {
                return (RTDMTable) val;
            } else if (valExpectedType == ParseTreeType.ANY) {
                return convertToTable(cxt, token, targetType, val);
            } else {
                throw new DataTypeConversionUnexpectedEvaluationException(token, targetType, valExpectedType);
            }
        } catch (final ClassCastException ex) {
            throw new DataTypeConversionUnexpectedEvaluationException(token, targetType, valExpectedType);
        }
    }

    public static RTDMTable convertToTable(final ParseTreeExecutionContext cxt, final ConstVariableInterface var)
            throws EvaluationException {
        if (var.isMissing()) {
            throw new NullValueEvaluationException(var.getName());
        }
        return convertToTable(cxt, var.getName(), ParseTreeType.valueOf(var.getType(), var.isArray()), var.getValue());
    }

    /**
     * No node type converts to an array here, so this always raises a conversion error that names
     * ANY_A as the target.
     */
    public static List<Object> convertToArray(final ParseTreeExecutionContext cxt, final ExecutableTree node)
            throws EvaluationException {
        throw new DataTypeConversionUnexpectedEvaluationException(node.getText(), ParseTreeType.ANY_A,
                node.getDataType());
    }

    /**
     * Requires both an array declared type and a List value; if either is missing,
     * ArrayExpectedEvaluationException is raised with the token. The element type is the declared
     * type with its array flag cleared, and each element is checked against it.
     */
    public static List<Object> convertToArray(final ParseTreeExecutionContext cxt, final String token,
            final ParseTreeType valExpectedType, final Object val) throws EvaluationException {
        if (!valExpectedType.isArray()) {
            throw new ArrayExpectedEvaluationException(token);
        }
        if (val instanceof List<?>) {
            final List<Object> listVal = (List<Object>) val;
            // Determine the type of the values in the list...
            final ParseTreeType scalarType = ParseTreeType.valueOf(valExpectedType, false);
            int ndx = 0;
            for (final Object curObj : listVal) {
                final Object convertedObj = convertScalarValue(cxt, scalarType, curObj);
                // The list is changed in place, and an element is replaced only when conversion
                // returns a different instance. The same list object is returned to the caller.
                if (convertedObj != curObj) {
                    listVal.set(ndx, convertedObj);
                }
                ndx++;
            }
            return listVal;
        } else {
            throw new ArrayExpectedEvaluationException(token);
        }
    }

    public static List<Object> convertToArray(final ParseTreeExecutionContext cxt, final ConstVariableInterface var)
            throws EvaluationException {
        if (var.isMissing()) {
            throw new NullValueEvaluationException(var.getName());
        }
        return convertToArray(cxt, var.getName(), ParseTreeType.valueOf(var.getType(), var.isArray()), var.getValue());
    }

    /**
     * Checks one array element against its scalar type. Null and ANY pass untouched, and the
     * listed types are cast, so a mismatch such as a Long in a STRING array becomes a conversion
     * error. Any other element type raises RDMAssertionException.
     */
    private static Object convertScalarValue(final ParseTreeExecutionContext cxt, final ParseTreeType dType,
            final Object val) throws EvaluationException {
        try {
            if (null == val) {
                return val;
            } else if (dType == ParseTreeType.ANY) {
                return val;
            } else if (dType == ParseTreeType.BOOL) {
                return (Boolean) val;
            } else if (dType == ParseTreeType.DATE) {
                return (Calendar) val;
            } else if (dType == ParseTreeType.FLOAT) {
                return (Double) val;
            } else if (dType == ParseTreeType.INT) {
                return (Long) val;
            } else if (dType == ParseTreeType.STRING) {
                return (String) val;
            } else if (dType == ParseTreeType.TABLE) {
                return (RTDMTable) val;
            } else {
                throw new RDMAssertionException("Unexpected data type");
            }
        } catch (final ClassCastException ex) {
            throw new DataTypeConversionUnexpectedEvaluationException("", val.getClass().getName(), dType);
        }
    }

}
