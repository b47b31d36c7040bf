/*
 * Evaluates reverse(string) by copying the argument's characters into a buffer from last to first
 * and returning the result.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/**
 * Implements the following methods: reverse (string)  
 */

public class FnStringReverse extends FunctionCallBuiltin {
	//---------------------------------------------------------------------------------
	/// Serialization
	private static final long serialVersionUID = 1L;
	
	//---------------------------------------------------------------------------------
	/// Constructor
	public FnStringReverse(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, inVal);
	}

	//---------------------------------------------------------------------------------
	/// Method Implementation	
	protected String getStringValue(ParseTreeExecutionContext cxt) throws EvaluationException {
		String inStr = getArg(1).getStringValue(cxt);
		// The buffer is sized to the input length, which is exactly the length of the result.
		StringBuffer buf = new StringBuffer(inStr.length());
		// i runs from the length down to 1 and reads charAt(i-1), so "abc" appends c, b, a; an
		// empty string skips the loop and gives an empty result. Reversal works on single char
		// units, not on code points.
		for( int i = inStr.length(); i > 0; --i) {
			buf.append( inStr.charAt(i-1));
		}
		return buf.toString();
	}
}
