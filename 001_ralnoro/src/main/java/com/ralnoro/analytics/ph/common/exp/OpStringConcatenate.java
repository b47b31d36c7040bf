/*
 * Types a concatenation node as string and asks both operands to be treated as strings through
 * setExpectedType. No operand type is rejected here.
 */
package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import org.antlr.runtime.Token;

public class OpStringConcatenate extends CompiledTree
{

	public OpStringConcatenate(Token tok)
	{
		super(tok);
	}

	@Override
	protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt) throws SemanticException
	{
		getArg(1).setExpectedType(ParseTreeType.STRING);
		getArg(2).setExpectedType(ParseTreeType.STRING);

		return setDataType(ParseTreeType.STRING);
	}

}
