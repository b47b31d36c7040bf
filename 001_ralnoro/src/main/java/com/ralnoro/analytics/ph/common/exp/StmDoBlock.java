package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import org.antlr.runtime.Token;

/**
 * This class represents the block for a Do loop.
 * 
 *
 */
public class StmDoBlock extends CompiledTree {

	/**
	 * Constructs a empty Do loop block node
	 */
	public StmDoBlock() {
	}

	/**
	 * Constructs a Do loop block node
	 * 
	 * @param token The AntLR token associated with this node
	 */
	public StmDoBlock(Token token) {
		super(token);	
	}

	/**
	 * The parameter type is ignored; only the token is passed on, so this behaves like the
	 * single-argument constructor.
	 */
	public StmDoBlock(int paramType, Token token) {
		super(token);
	}
	 
	/**
	 * A Do block never yields a value of its own, so it reports NULL rather than setting a data
	 * type.
	 */
	protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt)
			throws SemanticException {
		return ParseTreeType.NULL;
	}

}
