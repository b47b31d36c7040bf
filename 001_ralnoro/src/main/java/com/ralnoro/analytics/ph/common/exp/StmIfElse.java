package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import org.antlr.runtime.Token;

/**
 * This class represents if...else statements.
 * 
 *
 */
public class StmIfElse extends CompiledTree {

	/**
	 * Parse tree node for the boolean condition
	 */
	private CompiledTree _condition;

	/**
	 * Parse tree node for the if block
	 */
	private CompiledTree _ifBlock;
	
	/**
	 * Parse tree node for the optional else block
	 */
	private CompiledTree _elseBlock;
	
	/**
	 * Constructs an if...else AST node.
	 * 
	 * @param token The AntLR token associated with this node
	 */
	public StmIfElse(Token token) {
		super(token);
	}

	 public CompiledTree get_condition() {
		return _condition;
	}

	public CompiledTree get_ifBlock() {
		return _ifBlock;
	}

	public CompiledTree get_elseBlock() {
		return _elseBlock;
	}

	/**
	 * Perform the type lookup for this node.
	 * 
	 * @param cxt the context needed during the semantic checking phase of
	 * compiling to help aggregate the type.
	 * @return the common type of both blocks, or VOID
	 */
	protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt)
			throws SemanticException
	{ 
		/*
		 * The condition argument needs to be boolean.
		 */
		_condition = getArg(1);
		_condition.setExpectedType(ParseTreeType.BOOL);

		// The if block's own type is read as already computed, since children are typed before
		// this node.
		_ifBlock = getArg(2);
		ParseTreeType ifBlockType = _ifBlock.getDataType();

		_elseBlock = getOptionalArg(3);
		if (null != _elseBlock) {
			ParseTreeType elseBlockType = _elseBlock.getDataType();
			
			// A VOID else block makes the whole statement VOID, whatever the if block yields.
			if (elseBlockType != ParseTreeType.VOID) {
				ParseTreeType thisType = ParseTreeType.NULL;
				// The if block's type wins when known; the else block is then expected to match
				// it. Only when the if block is NULL does the else type drive the if block.
				if (ifBlockType != ParseTreeType.NULL) {
					_elseBlock.setExpectedType(ifBlockType); 
					thisType = ifBlockType;
				} else if (elseBlockType != ParseTreeType.NULL) {
					_ifBlock.setExpectedType(elseBlockType); 
					thisType = elseBlockType;
				}
				// If both blocks are NULL the statement stays NULL.
				return setDataType(thisType);
			}			
			return setDataType(ParseTreeType.VOID);
		} else {
			return setDataType(ParseTreeType.VOID);
		}
	}
	

}
