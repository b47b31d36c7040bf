package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.ArgumentOutOfRangeEvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.IntegerOverflowEvaluationException;

/**Processes the fact(n) function.*/
public class FnFactorial extends FunctionCallBuiltin {
    
    /** serial version UID for Java serialization */
	private static final long serialVersionUID = 1L;
	

	/*==========================================================================
	constructors
	==========================================================================*/

	/** Constructor
    	@param factory Factory that was used to create this node
    	@param inVal All of the ParseTrees underneath this function call.
        */
	public FnFactorial(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.analytics.ph.common.exp.exec.ExecutableTree#getLongValue(com.ralnoro.analytics.ph.common.exp.exec.ParseTreeExecutionContext)
	 */
	@Override
	protected long getLongValue(ParseTreeExecutionContext cxt) throws EvaluationException {
		final long arg = getArg(1).getLongValue(cxt);
		return factorial(arg);
	}
	
	protected static long factorial(final long arg) throws ArgumentOutOfRangeEvaluationException, IntegerOverflowEvaluationException {
		// Negative n is rejected. The message gives 1 as the lower bound even though 0 is
		// accepted.
		if (arg < 0) {
			throw new ArgumentOutOfRangeEvaluationException("fact", 1, Long.toString(arg), Long.toString(1), "n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (arg == 0) {
			return 1;
		}

		long retVal = 1;
		// The loop starts at 2 because multiplying by 1 has no effect. multSafe prevents silent
		// overflow, so 20! is the largest value that fits in a long.
		for (long curVal = 2; curVal <= arg; ++curVal) {
			retVal = OpNumericBinary.multSafe(retVal, curVal);
		}
		return retVal;
	}
}
