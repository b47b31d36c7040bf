/*
 * Evaluates substr(string, start[, length]) with a one-based start that must lie inside the
 * string; the result runs to the end, or for the requested length when that length is positive and
 * fits.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.ArgumentOutOfRangeEvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class FnSubstring extends FunctionCallBuiltin {

	//---------------------------------------------------------------------------------
	/// Serialization
	private static final long serialVersionUID= 1L;

	//---------------------------------------------------------------------------------
	/// Construction
	public FnSubstring(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, inVal);
	}

	//---------------------------------------------------------------------------------
	/// FunctionCallBuiltin
	protected String getStringValue(ParseTreeExecutionContext cxt) throws EvaluationException {
		String stringVal = getArg(1).getStringValue(cxt);
		int stringValLen = stringVal.length();

		//RDM: substr (string, startIndex, length)
		long startNdx= getArg(2).getLongValue(cxt) - 1;
		// startNdx is zero-based here; the exception reports the one-based start against the range
		// 1 to the string length, so any start fails on an empty string.
		if (startNdx < 0 || startNdx >= stringValLen) {
			throw new ArgumentOutOfRangeEvaluationException("substr", 2, Long
					.toString(startNdx + 1), Long.toString(1), Long
					.toString(stringValLen));
		}

		// By default the rest of the string is taken: for "hello" with start 2 this is 4.
		long lengthToGet= stringValLen - startNdx;
		ExecutableTree thirdArg = getOptionalArg(3);
		if (thirdArg != null) { //optional third argument specifies length to get
			long argVal= thirdArg.getLongValue(cxt);
			// A length of 0 or less, or one past the remainder, is ignored, so substr("hello", 2,
			// 10) still gives "ello" while substr("hello", 2, 2) gives "el".
			if( argVal > 0 && argVal <= lengthToGet)
				lengthToGet= argVal;
		}
		return stringVal.substring((int) startNdx, (int) (startNdx + lengthToGet));
	}
}
