package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import org.antlr.runtime.Token;

/**
 * This class represents expression statements.
 * 
 *
 */
public class StmExpression extends CompiledTree {

	/**
	 * Constructs an expression statement AST node.
	 * 
	 * @param token The AntLR token associated with this node
	 */
	public StmExpression(Token token) {
		super(token);
	}

	/**
	 * Perform the type lookup for this node.
	 * 
	 * @param cxt the context needed during the semantic checking phase of
	 * compiling to help aggregate the type.
	 * @return VOID
	 */
	protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt)
			throws SemanticException
	{ 
		// An expression statement discards its value, so the statement is always VOID.
		return setDataType(ParseTreeType.VOID);
	}
}
