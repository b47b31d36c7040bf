package com.ralnoro.analytics.ph.common.exp.toDS2.ex;

import com.ralnoro.analytics.ph.common.exp.ParserException;

/**
 * Exception thrown when we encounter a function that is not supported by its name
 */
public class UnsupportedFunctionException extends ParserException {
	
	static final long serialVersionUID = -1;

    public UnsupportedFunctionException(String fnName) {
        this(fnName, "");
    }
	
    public UnsupportedFunctionException(String fnName, String msg) {
        this(fnName, msg, null);
    }
	
    public UnsupportedFunctionException(String fnName, String msg, Throwable cause) {
		super(cause);
		// A dash is always prefixed, so an empty message still yields "-" as the second argument.
		setMessageArguments(new Object[] {fnName, "-" + msg});
	}
}
