package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.FunctionType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.ArgumentOutOfRangeEvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.NullValueEvaluationException;

/**Processes the perm(n,p) and comb(n,p) functions*/
public class FnCombAndPerm extends FunctionCallBuiltin {
    
    /** serial version UID for Java serialization */
	private static final long serialVersionUID = 1L;
	

	/*==========================================================================
	constructors
	==========================================================================*/

	/** Constructor
    	@param factory Factory that was used to create this node
    	@param inVal All of the ParseTrees underneath this function call.
        */
	public FnCombAndPerm(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.analytics.ph.common.exp.exec.ExecutableTree#getLongValue(com.ralnoro.analytics.ph.common.exp.exec.ParseTreeExecutionContext)
	 */
	@Override
	protected long getLongValue(ParseTreeExecutionContext cxt) throws EvaluationException {
		// comb: n! / (p! * (n-p)!), perm: n! / (n-p)!
		long totalElements = getArg(1).getLongValue(cxt);
		// n must be 0 or more and p must lie in 0..n, so n-p+1 is at least 1 and the product loops
		// below never start at zero or below.
		long chosenElements = getArg(2).getLongValue(cxt);
		Exception ex = null;
		if (totalElements < 0) {
			ex = new ArgumentOutOfRangeEvaluationException(getFunctionName(), 1, Long.toString(totalElements), Long.toString(0), "n");
		} else if ((chosenElements < 0) || (chosenElements > totalElements)) {
			ex = new ArgumentOutOfRangeEvaluationException(getFunctionName(), 2, Long.toString(chosenElements), Long.toString(1), Long.toString(totalElements));
		}
		// Out-of-range input is logged as a warning and then thrown as a null-value evaluation,
		// not as the range exception itself.
		if (null != ex) {
			String msg = ex.getMessage();
			cxt.getSystemLogger().warn(msg);
			throw new NullValueEvaluationException(msg);
		}
		
		if (_fnType == FunctionType.COMB) { 
			return comb(totalElements, chosenElements);
		} else if (_fnType == FunctionType.PERM) {
			return perm(totalElements, chosenElements);
		}
		// Reached only when this node was built for a function type other than COMB or PERM.
		throw new RDMAssertionException("Invalid operation"); //$NON-NLS-1$
	}


	//--------------------------------------------------------------------------
    // Private static methods
	//--------------------------------------------------------------------------
	private static long comb(long totalElements, long chosenElements) throws EvaluationException {
		// comb(n,p) equals comb(n,n-p), so the smaller count k is used. After step i the result is
		// comb(n-k+i, i), so each division is exact. Example: comb(5,2) = (4/1)*5/2 = 10.
		long smaller = Math.min(chosenElements, totalElements - chosenElements);
		long result = 1;
		for (long i = 1; i <= smaller; ++i) {
			result = OpNumericBinary.multSafe(result, totalElements - smaller + i) / i;
		}
		return result;
	}
	
	private static long perm(long totalElements, long chosenElements) throws EvaluationException {
		// perm(5,2) = 4*5 = 20. When p is 0 the range is empty and the result is 1.
		return partialFactorial(totalElements - chosenElements + 1, totalElements);
	}
	
	/**
	 * Multiplies every integer from start to end inclusive, and returns 1 if start > end. multSafe
	 * stops long overflow from wrapping silently.
	 */
	private static final long partialFactorial(long start, long end) throws EvaluationException {
		long result = 1;
		for (long multiplier = start;
			(multiplier <= end);
			++multiplier) {
			
			result = OpNumericBinary.multSafe(result, multiplier);
		}
		return result;
	}

	/**
	 * Gives the name used in range-error messages and must stay in step with the COMB/PERM
	 * branches above.
	 */
	private String getFunctionName() {
		if (_fnType == FunctionType.COMB) { 
			return "comb"; //$NON-NLS-1$
		} else if (_fnType == FunctionType.PERM) {
			return "perm"; //$NON-NLS-1$
		}
		throw new RDMAssertionException("Invalid operation"); //$NON-NLS-1$
	}
}
