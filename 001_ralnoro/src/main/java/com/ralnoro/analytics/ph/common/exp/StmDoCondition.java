package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.antlr.SASDSParser;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import org.antlr.runtime.Token;

/**
 * This class represents the condition statement for while and until
 * 
 *
 */
public class StmDoCondition extends CompiledTree {

	static public enum Type {WHILE, UNTIL};
	
	/**
	 * The type of this condition: WHILE or UNTIL.
	 */
	final private Type _type;
	
	/**
	 * Constructs a Do condition AST node without a condition type.
	 * 
	 * @param token The AntLR token associated with this node
	 */
	public StmDoCondition(Token token) {
		super(token);
		_type = null;
	}
	
	 /**
	  * The condition kind comes from the token type, not from paramType; any token other than the
	  * two keyword types is rejected here.
	  */
	 public StmDoCondition(int paramType, Token token) {
		 super(token);
		 /* The token type tells the while keyword from the until keyword */
		 if (token.getType() == SASDSParser.WHILE) {
			 _type = Type.WHILE;
		 } else if (token.getType() == SASDSParser.UNTIL) {
			 _type = Type.UNTIL;
		 } else {
			 throw new RDMAssertionException("Unexpected input for StmDoCondition");
		 }
	 }

	/**
	 * Computes the type of this parse tree only after computing children
	 * 
	 * @param cxt the context needed during the semantic checking phase of
	 * compiling to help aggregate the type.
	 * @return StmDoCondition type
	 */
	protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt)
			throws SemanticException
	{
		/* The condition must be boolean */
		CompiledTree condition = getArg(1);
		// The condition must be boolean; a non-boolean expression is left to the expected-type
		// check to convert or report.
		condition.setExpectedType(ParseTreeType.BOOL);
		
		// The node itself is typed BOOL because it stands for the loop test.
		return setDataType(ParseTreeType.BOOL);
	}

	/**
	 * Null when the node was built with the single-argument constructor.
	 */
	public Type getConditionType() {
		return _type;
	}

}
