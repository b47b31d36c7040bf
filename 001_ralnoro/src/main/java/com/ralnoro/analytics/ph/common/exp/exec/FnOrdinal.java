/*
 * Evaluates SMALLEST, LARGEST and ORDINAL. The first argument is a 1-based rank. The values
 * gathered by the traverser are collected as doubles, sorted ascending and indexed by that rank. A
 * rank outside the allowed range ends in a NullValueEvaluationException instead of an array index
 * error.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.FunctionType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.NullValueEvaluationException;

import java.util.Arrays;
import java.util.List;

/*
 * FnOrdinal - Impl of fn ordinal
 */
public class FnOrdinal extends FunctionCallBuiltin {
	private static final long serialVersionUID = 1L;

	public FnOrdinal(AbstractTreeFactory factory, CompiledTree inVal) {
		super(factory, inVal);
	}

	@Override
	protected double getDoubleValue(ParseTreeExecutionContext cxt) throws EvaluationException {
	    ExecutableTree curChild = getArg(1);
	    int ordinal = (int) curChild.getLongValue(cxt);
		
	    ArgValueAccumulatingVisitor visitor = new ArgValueAccumulatingVisitor();
	    ArgValueTraverser traverser = new ArgValueTraverser(
	            ValueTraverser.ValuesAreDouble.True, this, 1, cxt);
	    
	    return getDoubleValue(ordinal, _fnType, traverser);
	}
	
	protected static double getDoubleValue(int ordinal, FunctionType fnType, ValueTraverser traverser) {
        ArgValueAccumulatingVisitor visitor = new ArgValueAccumulatingVisitor();
        traverser.traverse(fnType, visitor, false);
        return dispatch(fnType, ordinal, visitor);
	}
	
	private static double dispatch(FunctionType fnType, int ordinal, ArgValueAccumulatingVisitor visitor) 
    throws EvaluationException {
        
	    List<Double> valueList = visitor.getValues();

	    // Sort it!
	    Object[] values = valueList.toArray();
		// Sorting uses natural Double order, smallest first, so index 0 holds the minimum and the
		// last index holds the maximum.
		Arrays.sort(values);
		
        if (fnType==FunctionType.SMALLEST)
            return smallest(ordinal, values);
        if (fnType==FunctionType.LARGEST)
            return largest(ordinal, values);
        if (fnType==FunctionType.ORDINAL)
            return ordinal(ordinal, values, visitor.getNMissing());
        throw new RDMAssertionException("Invalid operation" );	        
	}
	
	/**
	 * Accepts ranks 1 through values.length. With three values, a rank of 0 or 4 throws, and the
	 * message names the calling function.
	 */
	private static void rangeCheck(int ordinal, Object[] values, String fnName) {
		// Ordinal out of range?
		if (ordinal < 1 || ordinal > values.length)
			throw new NullValueEvaluationException("Argument out of range in " + fnName);
	}

	private static double smallest(int ordinal, Object[] values) throws EvaluationException {
		rangeCheck(ordinal, values, "smallest");
	    // Return the ordinal smallest
		return (Double)values[ordinal - 1];
	}

	/**
	 * For the sorted values [1, 4, 9], rank 1 reads index 3-1=2, giving 9, and rank 3 reads index
	 * 0, giving 1.
	 */
	private static double largest(int ordinal, Object[] values) throws EvaluationException {
		rangeCheck(ordinal, values, "largest");
	    // Return the ordinal from the other end
		return (Double)values[values.length - ordinal];    	
	}

	/**
	 * Treats the rank as counting nMissing missing entries placed ahead of the sorted values. With
	 * [2.0, 5.0] and nMissing 1, rank 1 throws, rank 2 reads index 0 (2.0), rank 3 reads index 1
	 * (5.0), and rank 4 exceeds 2+1 and throws.
	 */
	private static double ordinal(int ordinal, Object[] values, long nMissing) throws EvaluationException {
	    // missing value should be dropped from list
	    if (ordinal < 1 || ordinal > values.length + nMissing)
	        throw new NullValueEvaluationException("Argument out of range in ordinal");
	    if (ordinal <= nMissing)
	        throw new NullValueEvaluationException("Argument out of range in ordinal");
	    return (Double) values[ordinal - 1 - (int) nMissing];
	}
}
