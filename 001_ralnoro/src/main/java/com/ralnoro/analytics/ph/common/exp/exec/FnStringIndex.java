/*
 * Evaluates index(string, substring) by reading both arguments as strings and returning the
 * one-based position of the first occurrence of the substring, or 0 when it is not found.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/**
 * Implements the following methods: 
 * index (string, substring) 
 */

public class FnStringIndex extends FunctionCallBuiltin{
	private static final long serialVersionUID = 1L;

	public FnStringIndex(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, inVal);
	}

	@Override
	protected long getLongValue(ParseTreeExecutionContext cxt) throws EvaluationException {
		long rtnval = 0;
		String ls = getArg(1).getStringValue(cxt);
		String rs = getArg(2).getStringValue(cxt);
		// A null argument or an empty substring leaves the result at 0, and indexOf's -1 for no
		// match also becomes 0 once 1 is added.
		if (ls != null && rs != null && 0 != rs.length()) {
			rtnval = ls.indexOf(rs) + 1; // apparently RDM is +1 where  java is zero-based
		}
		return rtnval;
	}
}
