package com.ralnoro.analytics.ph.common.exp.exec.ex;

/**
 * A column with the specified name could not be found in the current table.
 */
public class TableColumnNotFoundEvaluationException extends EvaluationException {
    static final long serialVersionUID = -1L;

    /**
     * A column with the specified name could not be found in the current table: No nested exception.
     * @param colNameToken
     *            The column name ("String" or Number).
     * @param colNameValue
     *            The column name value.
     */
    public TableColumnNotFoundEvaluationException(String colNameToken, String colNameValue) {
        this(colNameToken, colNameValue, null);
    }

    /**
     * A column with the specified name could not be found in the current table: With nested exception.
     * @param colNameToken
     *            The column name ("String" or Number).
     * @param colNameValue
     *            The column name value.
     * @param cause
            The nested exception.
     */
    public TableColumnNotFoundEvaluationException(String colNameToken, String colNameValue, Throwable cause) {
        super(cause);
        // Arguments are column name token then its value, replacing any taken from the cause.
        setMessageArguments(new Object[] { colNameToken, colNameValue });
    }

}
