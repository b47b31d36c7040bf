package com.ralnoro.analytics.ph.common.exp;

import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.Token;

/**
 * Declares an ID name for a scalar.
 * 
 *
 */
public class VariableDeclaratorScalar extends VariableDeclarator {

	/**
	 * Constructor for a scalar ID
	 * 
	 * @param token associated with this node
	 * @throws RecognitionException 
	 */
	public VariableDeclaratorScalar(Token token) throws RecognitionException {
		super(token);
		// Scalar declarations get a null initial value in the symbol table.
		_isArray = false;
	}
}
