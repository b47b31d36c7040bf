package com.ralnoro.analytics.ph.common.exp;

import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.Token;

/**
 * Declares an ID name for a list or array
 * 
 *
 */
public class VariableDeclaratorArray extends VariableDeclarator {

	/**
	 * Constructor for an array ID
	 * 
	 * @param token associated with this node
	 * @throws RecognitionException 
	 */
	public VariableDeclaratorArray(Token token) throws RecognitionException {
		super(token);
		// Array declarations get an empty list as their initial value in the symbol table.
		_isArray = true;
	}
}
