/*
 * Type-checks a two-argument arithmetic node whose operands must each be an int or a float. The
 * node is typed int only when both operands are int, and float otherwise.
 */
package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.BinaryOpTypesIncompatibleSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import org.antlr.runtime.Token;

public class OpNumericBinary extends CompiledTree
{

	public OpNumericBinary(Token tok)
	{
		super(tok);
	}

	@Override
	protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt) throws SemanticException
	{
		checkNumArgs(2);

		ParseTreeType dtLeft = getArg(1).getDataType();
		ParseTreeType dtRight = getArg(2).getDataType();

		if(dtLeft==ParseTreeType.INT && dtRight==ParseTreeType.INT)
		{
			setDataType(ParseTreeType.INT);
		}
		else if(dtLeft==ParseTreeType.FLOAT && dtRight==ParseTreeType.FLOAT)
		{
			setDataType(ParseTreeType.FLOAT);
		}
		else if(dtLeft==ParseTreeType.INT && dtRight==ParseTreeType.FLOAT)
		{
			// Mixed operands widen to float, and the int side is told to expect float. For
			// example, 2 + 1.5 gives a float node with 2 expected as float. setDataType returns
			// the type it stores, which is passed on here.
			getArg(1).setExpectedType(setDataType(ParseTreeType.FLOAT));
		}
		else if(dtLeft==ParseTreeType.FLOAT && dtRight==ParseTreeType.INT)
		{
			getArg(2).setExpectedType(setDataType(ParseTreeType.FLOAT));
		}
		else
		{
			// Any other pair is rejected, e.g. string with int, or array types such as INT_A.
			throw new BinaryOpTypesIncompatibleSemanticException(this, dtLeft, dtRight);
		}

		return getDataType();
	}

}
