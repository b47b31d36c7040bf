package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/**
 * Implements the following methods: uppercase (string) 
 */

public class FnStringUppercase extends FunctionCallBuiltin{
	//---------------------------------------------------------------------------------
	/// Serialization
	private static final long serialVersionUID = 1L;
	
	//---------------------------------------------------------------------------------
	/// Constructor
	public FnStringUppercase(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, inVal);
	}

	//---------------------------------------------------------------------------------
	/// Method Implementation	
	protected String getStringValue(ParseTreeExecutionContext cxt) throws EvaluationException {
		// toUpperCase() uses the default locale, so the result can depend on the platform.
		return getArg(1).getStringValue(cxt).toUpperCase();
	}
}
