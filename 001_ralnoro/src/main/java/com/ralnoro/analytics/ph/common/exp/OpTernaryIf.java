package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import org.antlr.runtime.Token;

/**
 * Class for ternary IF nodes
 * 
 */
public class OpTernaryIf extends CompiledTree
{

	/**
	 * Constructor
	 * 
	 * @param tok Token object optionally associated with this node
	 */
	public OpTernaryIf(Token tok)
	{
		super(tok);
	}

	// The left, middle, and right arguments
	private CompiledTree _condition;
	private CompiledTree _ifTrue;
	private CompiledTree _ifFalse;

	/**
	 * Returns the left argument of the ternary IF node
	 * 
	 * @return The left argument of the ternary IF node
	 */
	public CompiledTree get_condition() { return _condition; }

	/**
	 * Returns the middle argument of the ternary IF node
	 * 
	 * @return The middle argument of the ternary IF node
	 */
	public CompiledTree get_ifTrue() { return _ifTrue; }

	/**
	 * Returns the right argument of the ternary IF node
	 * 
	 * @return The right argument of the ternary IF node
	 */
	public CompiledTree get_ifFalse() { return _ifFalse; }

	@Override
	protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt) throws SemanticException
	{
		// Obtain the three arguments children
		_condition = getArg(1);
		// The condition must resolve to bool.
		_condition.setExpectedType(ParseTreeType.BOOL);

		// Get the second fork to get the type
		_ifTrue = getArg(2);
		// The true branch fixes the result type; the false branch is asked to match it, never the
		// other way round.
		ParseTreeType ifTrueType = _ifTrue.getDataType();

		// Set the third argument's type
		_ifFalse = getArg(3);
		_ifFalse.setExpectedType(ifTrueType);

		// Set this node's identified type
		return setDataType(ifTrueType);
	}
}
