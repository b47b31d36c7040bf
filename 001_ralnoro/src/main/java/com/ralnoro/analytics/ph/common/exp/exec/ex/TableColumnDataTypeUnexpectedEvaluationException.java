package com.ralnoro.analytics.ph.common.exp.exec.ex;

import com.ralnoro.analytics.ph.common.exp.ParseTreeType;

/**
 * Exception thrown when an unexpected column data type conversion occurs. For example, if the programmer attempts to use the date() or import() function
 * with a column that is not stored as a DATE data type then this exception is thrown. Or if the programmer attempts to use the continuous() or discrete()
 * function with a column that is stored as a TEXT data type, or vice versa then this exception is thrown.
 */
public class TableColumnDataTypeUnexpectedEvaluationException extends EvaluationException {
	static final long serialVersionUID = -1L;

	/**
	 * A column has an unexpected data type: No nested exception.
	 * @param colNameToken
	 *            The column name ("String" or Number).
	 * @param colNameValue
	 *            The column name value.
	 * @param expectedType
	 *            The expected data/column type.
	 * @param actualType
	 *            The actual data/column type.
	 */
	public TableColumnDataTypeUnexpectedEvaluationException(String colNameToken, String colNameValue, ParseTreeType expectedType, ParseTreeType actualType) {
		// Delegates with a null cause, so only the four arguments below reach the message.
		this(colNameToken, colNameValue, expectedType, actualType, null);
	}
	
	/**
	 * A column has an unexpected data type: With nested exception.
	 * @param colNameToken
	 *            The column name ("String" or Number).
	 * @param colNameValue
	 *            The column name value.
	 * @param expectedType
	 *            The expected data/column type.
	 * @param actualType
	 *            The actual data/column type.
	 * @param cause
                The nested exception.
	 */
	public TableColumnDataTypeUnexpectedEvaluationException(String colNameToken, String colNameValue, ParseTreeType expectedType, ParseTreeType actualType, Throwable cause) {
		super(cause);
		// Unlike DataTypeConversionUnexpectedEvaluationException, expected type comes before
		// actual type here. Arguments replace any set from the cause.
		setMessageArguments(new Object[] { colNameToken, colNameValue, getDataTypeString(expectedType), getDataTypeString(actualType) });
	}

}
