package com.ralnoro.analytics.ph.common.exp.toDS2.ex;

import com.ralnoro.analytics.ph.common.exp.ParserException;

/**
 * Exception thrown when we encounter an operator that is not supported in DS2
 */
public class UnsupportedOperatorException extends ParserException {
	
	static final long serialVersionUID = -1;

    public UnsupportedOperatorException(String op) {
        this(op, "");
    }
	
    public UnsupportedOperatorException(String op, String msg) {
        this(op, msg, null);
    }
	
    public UnsupportedOperatorException(String op, String msg, Throwable cause) {
		super(cause);
		// A dash is always prefixed, so the one-argument form still yields "-" as the second
		// argument.
		setMessageArguments(new Object[] {op, "-" + msg});
	}
}
