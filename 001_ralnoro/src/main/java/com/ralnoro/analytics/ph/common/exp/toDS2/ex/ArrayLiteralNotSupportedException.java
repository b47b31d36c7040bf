/*
 * Signals a parser error for an array literal in an unsupported context, with the context string
 * as the only message argument.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2.ex;

import com.ralnoro.analytics.ph.common.exp.ParserException;

public class ArrayLiteralNotSupportedException extends ParserException {
	
	static final long serialVersionUID = -1;

    /**
     * Delegates with a null cause.
     */
    public ArrayLiteralNotSupportedException(String context) {
        this(context, null);
    }
	

	public ArrayLiteralNotSupportedException(String context, Throwable cause) {
		super(cause);
		setMessageArguments(new Object[] {context});
	}
}
