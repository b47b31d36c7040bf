package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/**
 * Executable statement for the FnTernaryIf language construct.
 *
 */
public class FnTernaryIf extends FunctionCallBuiltin
{
	private static final long serialVersionUID = 1L;

	private ExecutableTree _condition;
	private ExecutableTree _ifTrue;
	private ExecutableTree _ifFalse;


	/**
	 * Constructs an object for executing the FnTernaryIf function call.
	 */
	public FnTernaryIf(AbstractTreeFactory  factory,  final CompiledTree inVal)
	{
		super (inVal);
		// The compiled node must be the matching compiled FnTernaryIf, otherwise the cast fails.
		// All three branches are built once, when the node is constructed.
		com.ralnoro.analytics.ph.common.exp.FnTernaryIf typedVal = (com.ralnoro.analytics.ph.common.exp.FnTernaryIf)inVal;
		_condition = (ExecutableTree)factory.createClass (typedVal.get_condition());
		_ifTrue = (ExecutableTree)factory.createClass (typedVal.get_ifTrue());
		_ifFalse = (ExecutableTree)factory.createClass (typedVal.get_ifFalse());
	}

	/**
	 * Executes the node, returning the results.
	 * @return
	 *		the value for this node's evaluation
	 * @throws EvaluationException
	 *		Thrown if a statement has a run time error.
	 */
	@Override
	public Object execSelf(final ParseTreeExecutionContext cxt)  throws EvaluationException
	{
		return FnTernaryIf.execSelf (cxt, _condition, _ifTrue, _ifFalse, getExpectedType());
	}
	
	/**
	 * Executes the node, returning the results.
	 * @return
	 *		the value for this node's evaluation
	 * @throws EvaluationException
	 *		Thrown if a statement has a run time error.
	 */
	public static Object execSelf(ParseTreeExecutionContext cxt, 
			ExecutableTree condition, 
			ExecutableTree ifTrue, 
			ExecutableTree ifFalse,
			ParseTreeType expectedType)
	throws EvaluationException
	{
		Object  retVal;
		// Only the branch that is chosen gets evaluated, so any side effects or errors in the
		// other branch never happen.
		if (condition.getBooleanValue (cxt))
		{
			// Both branches are converted to the node's expected type, so the result type does not
			// depend on which branch ran.
			retVal = ifTrue.execAs(cxt, expectedType);
		}
		else
		{
			retVal = ifFalse.execAs(cxt, expectedType);
		}
		
		return retVal;
	}


}
