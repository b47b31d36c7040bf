package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.LeaveContinueMisplacedSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import org.antlr.runtime.Token;

/**
 * This class represents the leave statement. There is a check to ensure that leave statements
 * only occur within an iterative do block.
 * 
 *
 */
public class StmLeave extends CompiledTree {

	/**
	 * Constructs a leave statement.
	 * 
	 * @param token The AntLR token associated with this node
	 */
	public StmLeave(Token token) {
		super(token);
	}
	
	protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt)
	throws SemanticException {
		// Leave carries no value; placement is checked separately in parentFirstErrorCheck.
		return setDataType(ParseTreeType.VOID);
	}

	/**
	 * Helps detect that a leave only occurs within iterative loops.
	 */
	protected void parentFirstErrorCheck(ParseTreeCompileContext cxt)
			throws SemanticException
	{
		// Runs before children are checked, so a leave outside any iterative Do is reported at the
		// leave itself, even inside nested non-iterative blocks.
		if (!cxt.scopeContains(ParseTreeCompileContext.Scope.ITERATIVE_DO)) {
			throw new LeaveContinueMisplacedSemanticException(this);			
		}
	}
}
