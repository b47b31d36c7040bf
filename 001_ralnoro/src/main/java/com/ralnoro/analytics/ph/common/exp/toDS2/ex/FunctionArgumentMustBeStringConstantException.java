/*
 * Signals that a function argument must be a string constant; the message arguments are the
 * function name, then the argument number.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2.ex;

import com.ralnoro.analytics.ph.common.exp.ParserException;

public class FunctionArgumentMustBeStringConstantException extends ParserException {
	static final long serialVersionUID = -1;

	public FunctionArgumentMustBeStringConstantException(String fnName, int argNum) {
		super(null);
		setMessageArguments(new Object[] {fnName, argNum});
	}
}
