/*
 * Signals a parser error for an unsupported computed column, with the column name as the only
 * message argument.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2.ex;

import com.ralnoro.analytics.ph.common.exp.ParserException;

public class ComputedColumnNotSupportedException extends ParserException {
	
	static final long serialVersionUID = -1;

    /**
     * Delegates with a null cause, so no underlying exception is chained.
     */
    public ComputedColumnNotSupportedException(String columnName) {
        this(columnName, null);
    }
	

	public ComputedColumnNotSupportedException(String columnName, Throwable cause) {
		super(cause);
		setMessageArguments(new Object[] {columnName});
	}
}
