/*
 * Evaluates strip(string) by removing whitespace at both ends with String.trim. The static strip
 * helper does a similar job without an execution context but removes only space characters.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/**
 * Implements the following methods: strip (string)
 */
public class FnStringStrip extends FunctionCallBuiltin {

	//---------------------------------------------------------------------------------
	///Serialization
	private static final long serialVersionUID = 1L;

	//---------------------------------------------------------------------------------
	///Construction
	public FnStringStrip(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, inVal);
	}

	//---------------------------------------------------------------------------------
	///FunctionCallBuiltin
	protected String getStringValue(ParseTreeExecutionContext cxt) throws EvaluationException {
		String val= getArg(1).getStringValue(cxt);
		// String.trim drops every character with code up to U+0020 at either end, so tabs and
		// newlines go too, unlike in the strip helper.
		return val.trim();
	}
	
	//---------------------------------------------------------------------------------
	///Helper
	protected static String strip(String arg)
	{
		if( arg.length() == 0 )
			return arg;
		
		// A value with no space at either end is returned without copying.
		if( arg.charAt(0) != ' ' && arg.charAt(arg.length()-1) != ' ')
			return arg;
		
		StringBuffer val= new StringBuffer(arg);
		// Front blanks are deleted first; the back loop then starts from the shortened length, so
		// an all-blank value ends as an empty string.
		while(val.length() > 0  && val.charAt(0) == ' ')
		{
			val.deleteCharAt(0);
		}
		
		int ii= val.length()-1;
		while( ii >= 0 && val.charAt(ii) == ' ')
		{
			val.deleteCharAt(ii--);
		}
		return val.toString();
	}
}
