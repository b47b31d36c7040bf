package com.ralnoro.analytics.ph.common.exp.exec.ex;

import com.ralnoro.analytics.ph.common.exp.ParseTreeType;

/**
 * Exception thrown when an unexpected data type conversion occurs. For example, if the programmer attempts to use the array index operator [] with an
 * argument that is not stored as a NUMBER data type then this exception is thrown. Another example: if the programmer attempts to use a range operator ..
 * within array index operator [] with an argument that is not stored as a NUMBER data type then this exception is thrown.
 */
public class DataTypeConversionUnexpectedEvaluationException extends EvaluationException {
	static final long serialVersionUID = -1L;

	/**
	 * An unexpected data type conversion occurred: No nested exception.
	 * @param token
	 *            The offending token.
	 * @param expectedType
	 *            The expected data type.
	 * @param actualType
	 *            The actual data type.
	 */
	public DataTypeConversionUnexpectedEvaluationException(String token, ParseTreeType expectedType, ParseTreeType actualType) {
		this(token,expectedType,actualType,null);
	}

    public DataTypeConversionUnexpectedEvaluationException(String token, String expectedType, ParseTreeType actualType) {
        // This overload and the one below never call super(cause), so they carry no nested
        // exception. Note the order: actual type comes before expected type in the message
        // arguments.
        setMessageArguments(new Object[] { token, getDataTypeString(actualType), expectedType });
    }
    
    public DataTypeConversionUnexpectedEvaluationException(String token, String expectedType, String actualType) {
        // Both types are used as given strings; order is token, actual type, expected type,
        // matching the other constructors.
        setMessageArguments(new Object[] { token, actualType, expectedType });
    }
    
	/**
	 * An unexpected data type conversion occurred: With nested exception.
	 * @param token
	 *            The offending token.
	 * @param expectedType
	 *            The expected data type.
	 * @param actualType
	 *            The actual data type.
	 * @param nestedException
	 *            The nested exception.
	 */
	public DataTypeConversionUnexpectedEvaluationException(String token, ParseTreeType expectedType, ParseTreeType actualType, Throwable nestedException) {
		super(nestedException);
		// Actual type precedes expected type even though the parameters list expected first; keep
		// this order if the message text relies on it.
		setMessageArguments(new Object[] { token, getDataTypeString(actualType), getDataTypeString(expectedType) });
	}

}
