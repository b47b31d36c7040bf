package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.LValueExpectedSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import org.antlr.runtime.Token;

/**
 * This class represents the iterative increment statement for an iterative Do loop.
 * 
 *
 */
public class StmDoIncrement extends CompiledTree {
	
	/**
	 * Parse tree node for the id is the first argument of this node
	 */
	private CompiledTree _idNode;
	
	/**
	 * Parse tree node for the start value of the iterative Do loop
	 */
	private CompiledTree _startValueNode;

	/**
	 * Parse tree node for the stop value of the iterative Do loop
	 */
	private CompiledTree _stopValueNode;

	/**
	 * Parse tree node for the increment value of the iterative Do loop
	 */
	private CompiledTree _incrementNode;

	/**
	 * Constructs an iterative Do increment AST node.
	 * 
	 * @param token The AntLR token associated with this node
	 */
	public StmDoIncrement(Token token) {
		super(token);
	}

	 public CompiledTree get_idNode() {
		return _idNode;
	}

	public CompiledTree get_startValueNode() {
		return _startValueNode;
	}

	public CompiledTree get_stopValueNode() {
		return _stopValueNode;
	}

	public CompiledTree get_incrementNode() {
		return _incrementNode;
	}

	/**
	 * Computes the type of this parse tree only after computing children
	 * 
	 * @param cxt the context needed during the semantic checking phase of
	 * compiling to help aggregate the type.
	 * @return VOID
	 */
	protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt)
			throws SemanticException
	{
		/* Parse tree node for the ID is the first argument of this node */
		int argNum = 1;
		// Arguments are read in order: loop variable, start, stop, then the optional increment;
		// changing the order shifts every later argument.
		_idNode = getArg(argNum++);
		// The loop variable is assigned on each pass, so it must be an lvalue.
		if (!(_idNode instanceof LValue)) {
			throw new LValueExpectedSemanticException(_idNode);
		}
		// Variable, start and stop are all forced to INT, so a loop over fractional values cannot
		// be written.
		_idNode.setExpectedType(ParseTreeType.INT);

		/* Set up parsetree node for the startValue. */
		_startValueNode = getArg(argNum++);
		_startValueNode.setExpectedType(ParseTreeType.INT);

		_stopValueNode = getArg(argNum++);
		_stopValueNode.setExpectedType(ParseTreeType.INT);

		/* The optional increment must be an integer. */
		_incrementNode = getOptionalArg(argNum++);
		// With no increment given the node stays null and callers must check for that.
		if (null != _incrementNode) {
			_incrementNode.setExpectedType(ParseTreeType.INT);
		}
		return setDataType(ParseTreeType.VOID);
	}

}
