package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import org.antlr.runtime.Token;

/**
 * Class for "like" and "not like" nodes of the parse tree
 * 
 */
public class OpLike extends OpWithOptionalNot
{

	/**
	 * Constructor
	 * 
	 * @param tok The ANTLR token associated with this node
	 */
	public OpLike(Token tok)
	{
		super(tok);
	}

	@Override
	protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt) throws SemanticException
	{
		// Both operands are asked to be strings before the argument count is checked, so fewer
		// than two children fails in getArg before checkNumArgs reports it.
		CompiledTree lhs = getArg(1);
		lhs.setExpectedType(ParseTreeType.STRING);

		getArg(2).setExpectedType(ParseTreeType.STRING);

		checkNumArgs(2);
		setDataType(ParseTreeType.BOOL);
		return ParseTreeType.BOOL;
	}
}
