package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.FunctionType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/**
 * Implements the following methods: length (string), lengthn (string), lengthc (string)
 */
public class FnStringLength extends FunctionCallBuiltin {

	//---------------------------------------------------------------------------------
	///Serialization
	private static final long serialVersionUID = 1L;

	//---------------------------------------------------------------------------------
	///Construction
	public FnStringLength(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, inVal);
	}

	//---------------------------------------------------------------------------------
	///FunctionCallBuiltin
	protected long getLongValue(ParseTreeExecutionContext cxt) throws EvaluationException {
		
	    String arg= getArg(1).getStringValue(cxt);
	
	    // Only spaces count as trailing blanks. LENGTH reports 1 for an empty or all-blank string,
	    // while LENGTHN reports 0.
	    if (_fnType== FunctionType.LENGTH) //trim trailing blanks from input
	    {
	    	arg= FnStringTrim.trim(arg);
	    	if( arg.length() == 0 ) //a blank string has length 1
	    		return 1;
	    	else
	    		return arg.length();
	    }
	    else if(_fnType== FunctionType.LENGTHN) //trim trailing blanks; a blank string has length 0
	    {
	    	arg= FnStringTrim.trim(arg);
	    	return arg.length();
	    }
	    else if(_fnType== FunctionType.LENGTHC) //no trimming; just length
	    	return arg.length();
	    else
	    	throw new RDMAssertionException( "Unsupported string length operation");
	}
}
