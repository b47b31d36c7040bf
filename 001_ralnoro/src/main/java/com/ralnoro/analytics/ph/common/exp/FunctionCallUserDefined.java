/*
 * Function-call node whose callee is resolved from the context's user-defined function table; the
 * private constructor leaves constructSelf as the only way to create one.
 */
package com.ralnoro.analytics.ph.common.exp;

import org.antlr.runtime.Token;

public class FunctionCallUserDefined extends FunctionCall {

	/**
	 * @param tok
	 *            with which this node is associated
	 */
	private FunctionCallUserDefined(Token tok) {
		super(tok);
	}

	@Override
	protected FunctionTable getFunctionTable(ParseTreeContext cxt) {
		return cxt.getUserDefinedFunctionTable();
	}

	protected static FunctionCall constructSelf(Token tok) {
		return new FunctionCallUserDefined(tok);
	}
}
