/*
 * Signals a parser error for a function used outside an assignment, with the function name as the
 * only message argument.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2.ex;

import com.ralnoro.analytics.ph.common.exp.ParserException;

public class FunctionNotSupportedOutsideAssignmentException extends ParserException {
	
	static final long serialVersionUID = -1;

    /**
     * Delegates with a null cause, so no underlying exception is chained.
     */
    public FunctionNotSupportedOutsideAssignmentException(String fnName) {
        this(fnName, null);
    }
	

	public FunctionNotSupportedOutsideAssignmentException(String fnName, Throwable cause) {
		super(cause);
		setMessageArguments(new Object[] {fnName});
	}
}
