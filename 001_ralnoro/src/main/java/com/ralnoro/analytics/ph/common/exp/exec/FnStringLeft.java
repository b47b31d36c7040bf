/*
 * Evaluates left(string) by left-aligning its value: leading blanks are removed and the same
 * number of blanks are appended at the end, so the length does not change.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/**
 * Implements the following methods: left (string)
 */
public class FnStringLeft extends FunctionCallBuiltin {

	//---------------------------------------------------------------------------------
	///Serialization
	private static final long serialVersionUID = 1L;

	//---------------------------------------------------------------------------------
	///Construction
	public FnStringLeft(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, inVal);
	}

	//---------------------------------------------------------------------------------
	///FunctionCallBuiltin	
	protected String getStringValue(ParseTreeExecutionContext cxt) throws EvaluationException {
		
		String strVal= getArg(1).getStringValue(cxt);
		// An empty value, or one that does not start with a space, is returned as is without
		// copying; only the space character counts as a blank, not tabs.
		if( strVal.length() == 0 || strVal.charAt(0) != ' ')
			return strVal;
		
		StringBuffer val= new StringBuffer(strVal);
		int nBlanks= 0;
		// Counts blanks while deleting them from the front; for "  ab" nBlanks ends at 2 and the
		// buffer holds "ab".
		while( val.length() > 0 && val.charAt(0) == ' ')
		{
			val.deleteCharAt(0);
			nBlanks++;
		}
		
		// Appending nBlanks blanks restores the length, so "  ab" becomes "ab  "; an all-blank
		// value comes back unchanged.
		while( nBlanks > 0)
		{
			val.append(" ");
			nBlanks--;
		}
		
		return val.toString();
	}
}
