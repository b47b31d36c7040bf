/*
 * Signals a parser error for an array literal whose dimension count is not supported; the message
 * arguments are the count, then the context string.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2.ex;

import com.ralnoro.analytics.ph.common.exp.ParserException;

public class NDimArrayLiteralNotSupportedException extends ParserException {
	
	static final long serialVersionUID = -1;

    /**
     * Delegates with a null cause.
     */
    public NDimArrayLiteralNotSupportedException(int nDims, String context) {
        this(nDims, context, null);
    }
	

	public NDimArrayLiteralNotSupportedException(int nDims, String context, Throwable cause) {
		super(cause);
		setMessageArguments(new Object[] {nDims, context});
	}
}
