/*
 * Type-checks a two-argument power node whose operands must each be a scalar int or float. The
 * result is always float, even when both operands are int; for example, 2 and 3 give a float node.
 */
package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.BinaryOpTypesIncompatibleSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import org.antlr.runtime.Token;

public class OpNumericPower extends CompiledTree
{

	public OpNumericPower(Token tok)
	{
		super(tok);
	}

	@Override
	protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt) throws SemanticException
	{
		checkNumArgs(2);

		ParseTreeType dtLeft = getArg(1).getDataType();
		ParseTreeType dtRight = getArg(2).getDataType();

		// Arrays, strings, dates and every other type fail this test.
		if((dtLeft != ParseTreeType.INT && dtLeft != ParseTreeType.FLOAT) ||
		   (dtRight != ParseTreeType.INT && dtRight != ParseTreeType.FLOAT))
		{
			throw new BinaryOpTypesIncompatibleSemanticException(this, dtLeft, dtRight);
		}

		return setDataType(ParseTreeType.FLOAT);
	}

}
