package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.MinimumNumArgsSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.ScalarExpectedSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import org.antlr.runtime.Token;

/**
 * 
 * Class for nodes related to the "in" operator
 */
public class OpIn extends OpWithOptionalNot
{

	private static final int _nRequiredArgs = 1;		// The minimum number of required arguments

	/**
	 * Constructor
	 * 
	 * @param tok The ANTLR token associated with this node
	 */
	public OpIn(Token tok)
	{
		super(tok);
	}

	@Override
	protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt) throws SemanticException
	{
		// Validate the number of arguments. In the "in" operator, the number of arguments is limited only by what ANTLR can handle.
		CompiledTree lhs = getArg(1);
		// The left-hand side must be a scalar; only the "not array" rule is checked here, so any
		// scalar type is accepted.
		ParseTreeType lhsType = lhs.getDataType();
		if(lhsType.isArray()) { throw new ScalarExpectedSemanticException(lhs); }

		// Child 1 is the left-hand side, so with children "x in (1, 2)" there are three children
		// and two extra arguments.
		int nExtraArgs = getChildCount() - 1;	// Number of arguments present to the right of the "in" keyword
		if(nExtraArgs < _nRequiredArgs) { throw new MinimumNumArgsSemanticException(this, _nRequiredArgs, nExtraArgs); }

		// Set the expected types for the right-hand side to the left-hand arg's type
		final int INDEXBASE= 1;	// Children nodes are indexed from 1
		// Starts at child 2 and runs through the last child inclusive, because children are
		// indexed from 1.
		for(int curArgNum=INDEXBASE+1; curArgNum<=getChildCount(); curArgNum++)
		{
			CompiledTree curNode = getArg(curArgNum);
			// Every listed value is asked to take the left-hand type, so mismatches surface in the
			// children rather than here.
			curNode.setExpectedType(lhsType);
		}

		setDataType(ParseTreeType.BOOL);
		return ParseTreeType.BOOL;
	}

}
