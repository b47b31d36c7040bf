/*
 * Type-checks a unary sign node, whose single operand must be a scalar int or float. The node
 * takes its operand's type unchanged.
 */
package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.NumericSignDataTypeInvalidSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import org.antlr.runtime.Token;

public class OpNumericSign extends CompiledTree
{

	public OpNumericSign(Token tok)
	{
		super(tok);
	}

	@Override
	protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt) throws SemanticException
	{
		ParseTreeType leftType = getArg(1).getDataType();

		// isInt and isFloat also accept INT_A and FLOAT_A, so the isArray test is what rejects
		// arrays.
		if(leftType.isArray() || !(leftType.isFloat() || leftType.isInt()))
		{
			throw new NumericSignDataTypeInvalidSemanticException(getArg(1), leftType);
		}
		setDataType(leftType);

		return leftType;
	}

}
