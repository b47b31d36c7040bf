/*
 * Signals a parser error where an array literal has the wrong number of dimensions, storing the
 * expected count then the actual count as message arguments.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2.ex;

import com.ralnoro.analytics.ph.common.exp.ParserException;

public class ArrayLiteralDimensionalityException extends ParserException {

	static final long serialVersionUID = -1;

    /**
     * Delegates with a null cause.
     */
    public ArrayLiteralDimensionalityException(int nExpectedDims, int nActualDims) {
        this(nExpectedDims, nActualDims, null);
    }
	
	public ArrayLiteralDimensionalityException(int nExpectedDims, int nActualDims, Throwable cause) {
		super(cause);
		setMessageArguments(new Object[] {nExpectedDims, nActualDims});

	}
}
