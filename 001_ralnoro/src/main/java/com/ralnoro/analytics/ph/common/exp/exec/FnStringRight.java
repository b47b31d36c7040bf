/*
 * Evaluates right(string) by right-aligning its value: trailing blanks are removed and the same
 * number of blanks are inserted at the front, so the length does not change.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/**
 * Implements the following methods: right (string)
 */
public class FnStringRight extends FunctionCallBuiltin {

	//---------------------------------------------------------------------------------
	///Serialization
	private static final long serialVersionUID = 1L;

	//---------------------------------------------------------------------------------
	///Construction
	public FnStringRight(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, inVal);
	}

	//---------------------------------------------------------------------------------
	///FunctionCallBuiltin	
	protected String getStringValue(ParseTreeExecutionContext cxt) throws EvaluationException {
		
		String strVal= getArg(1).getStringValue(cxt);
		// An empty value, or one that does not end in a space, is returned as is without copying.
		if( strVal.length() == 0 || strVal.charAt(strVal.length()-1) != ' ')
			return strVal;
		
		StringBuffer val= new StringBuffer(strVal);
		int nBlanks= 0;
		// ii walks backward from the last index and deletes each trailing blank; deleting at the
		// end leaves the indexes before ii valid. For "ab  " nBlanks ends at 2.
		int ii= val.length()-1;
		while( ii >= 0 && val.charAt(ii) == ' ')
		{
			val.deleteCharAt(ii);
			nBlanks++; ii--;
		}
		
		// Inserting nBlanks blanks at index 0 turns "ab" into "  ab"; an all-blank value comes
		// back unchanged.
		while( nBlanks > 0)
		{
			val.insert(0, " ");
			nBlanks--;
		}
		
		return val.toString();
	}
}
