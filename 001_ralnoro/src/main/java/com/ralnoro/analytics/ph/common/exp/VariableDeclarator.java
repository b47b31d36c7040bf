/*
 * Holds a declared variable name, taken from the token text, and an array flag that subclasses
 * set; StmLocalVariableDeclaration reads both to add symbols. Its type check rejects names
 * containing a dot and otherwise yields VOID.
 */
package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.DeclaredNameSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.Token;

/**
 * Declares a variable name. Used by StmLocalVariableDeclaration.
 *
 */
abstract public class VariableDeclarator extends CompiledTree {

	/**
	 * Stays false unless a subclass constructor sets it; when true, the declaration starts the
	 * variable with an empty list.
	 */
	protected boolean _isArray;	
	
	/**
	 * Variable name
	 */
	private final String _id;

	
	/**
	 * Constructor
	 * 
	 * @param token associated with this node
	 * @throws RecognitionException 
	 */
	public VariableDeclarator(Token token) throws RecognitionException {
		super(token);
		_id = token.getText();
	}

	protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt)
			throws SemanticException
	{
		// A dotted name such as a.b cannot be declared.
		if (_id.contains(".")) {
			throw new DeclaredNameSemanticException(this);
		}
		return setDataType(ParseTreeType.VOID);
	}

	public String getIDName() {
		return _id;
	}

	public boolean getIDIsArray() {
		return _isArray;
	}

}
