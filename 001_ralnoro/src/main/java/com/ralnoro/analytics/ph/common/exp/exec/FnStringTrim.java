package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/**
 * Implements the following methods: trim (string)
 */
public class FnStringTrim extends FunctionCallBuiltin {

	//---------------------------------------------------------------------------------
	///Serialization
	private static final long serialVersionUID = 1L;

	//---------------------------------------------------------------------------------
	///Construction
	public FnStringTrim(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, inVal);
	}

	//---------------------------------------------------------------------------------
	///FunctionCallBuiltin	
	protected String getStringValue(ParseTreeExecutionContext cxt) throws EvaluationException {
		String arg= getArg(1).getStringValue(cxt);
		return trim(arg);
	}
	
	//---------------------------------------------------------------------------------
	///Helper
	//NB: we need a version of this that is independent of the execution context
	//for use in the implementation of, e.g., length and lengthn, which trim trailing blanks
	protected static String trim(String arg)
	{
		if( arg.length() == 0 )
			return arg;
		
		// Only trailing spaces are removed; leading blanks and other whitespace are kept. LENGTH
		// and LENGTHN depend on this.
		if( arg.charAt(arg.length()-1) != ' ')
			return arg;
		
		StringBuffer val= new StringBuffer(arg);
		int ii= val.length()-1;
		while( ii >= 0 && val.charAt(ii) == ' ')
		{
			val.deleteCharAt(ii--);
		}
		return val.toString();
	}
}
