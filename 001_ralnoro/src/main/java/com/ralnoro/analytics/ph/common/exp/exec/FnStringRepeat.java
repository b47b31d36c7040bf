package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.ArgumentOutOfRangeEvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/**
 * Implements the following methods: repeat (string, n)
 */
public class FnStringRepeat extends FunctionCallBuiltin {

	//---------------------------------------------------------------------------------
	/// Serialization
	private static final long serialVersionUID = 1L;
	
	//---------------------------------------------------------------------------------
	/// Construction
	public FnStringRepeat(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, inVal);
	}

	//---------------------------------------------------------------------------------
	/// FunctionCallBuiltin
	protected String getStringValue(ParseTreeExecutionContext cxt) throws EvaluationException {
		String inStr = getArg(1).getStringValue(cxt);
		long nRepeats = getArg(2).getLongValue(cxt);
		
		if (nRepeats < 0)
			throw new ArgumentOutOfRangeEvaluationException(
					"repeat", 2, getText(), Long.toString(0), "n");
		
		// no repeats: the original value is returned unchanged
		if (nRepeats== 0)
			return inStr;
		
		// the result holds the original value followed by nRepeats copies of it
		StringBuffer buf = new StringBuffer(inStr);
		// The result holds nRepeats + 1 copies in total. For example, "ab" with n=2 gives
		// "ababab".
		for (int i = 0; i < nRepeats; ++i) {
			buf.append(inStr);
		}
		return buf.toString();
	}
}
