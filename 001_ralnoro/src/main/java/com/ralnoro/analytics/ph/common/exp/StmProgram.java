package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.Token;

/**
 * Top level statement/program node
 *
 */
public class StmProgram extends CompiledTree {

	/**
	 * Top level statement that contains subtrees
	 */
	public StmProgram() {
	}

	/**
	 * Top level statement that contains subtrees
	 * 
	 * @param pseudoType A pseudo type that is not present in the original syntax.
	 */
	public StmProgram(int pseudoType) {
		// The pseudo token type marks a program node that has no token in the source text.
		super(new CommonToken(pseudoType));
	}

	/**
	 * Top level statement that contains subtrees
	 * 
	 * @param token token associated with node
	 */
	public StmProgram(Token token) {
		super(token);
	}
	
	@Override
	public boolean typeMayBeNull() {
		return true;
	}

	protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt)
			throws SemanticException
	{
		// The program takes the type of its last statement; an empty program stays NULL.
		ParseTreeType retVal = ParseTreeType.NULL;
		for (CompiledTree curNode: getChildren()) { 
			retVal = curNode.getDataType(); 
		}
		return setDataType(retVal);
	}
}
