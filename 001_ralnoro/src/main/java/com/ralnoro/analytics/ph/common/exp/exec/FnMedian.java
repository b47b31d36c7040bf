package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.FunctionType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.Arrays;
import java.util.List;

/**
 * An ExecutableTree implementation of the median(), mad() and other similar functions
 * of the DataSourceParser.
 * <p>
 * Represents the <i>NumericFunctionBuiltinFncall3</i> production in the parser, when the function is
 * MEDIAN, MAD or IQR.
 * <br>
 * 
 */
public class FnMedian extends FunctionCallBuiltin {
    private static final long serialVersionUID = 1L;

    public FnMedian(
            AbstractTreeFactory treeFactory,
            CompiledTree inVal) {
        super(treeFactory, inVal);
    }

    /**
     * Handles MEDIAN, MAD and IQR. All values are collected first, because each of these needs the
     * full sorted list.
     */
    @Override
    protected double getDoubleValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        ArgValueTraverser traverser = new ArgValueTraverser(ValueTraverser.ValuesAreDouble.True, this, cxt);
        return getDoubleValue(_fnType, traverser);
    }
    
    /**
     * Retrieves the double value for the specified function based on the specified traverser.
     * 
     * @param fnType   The function to get the value for.
     * @param traverser The traverser over values to use to compute the result.
     * @return The value computed on the specified traverser for the specified function.
     */
    protected static double getDoubleValue(FunctionType fnType, ValueTraverser traverser) {
        ArgValueAccumulatingVisitor visitor = new ArgValueAccumulatingVisitor();
        traverser.traverse(fnType, visitor, false);
        return dispatch(fnType, visitor);
    }
    
    /**
     * Dispatches the computation of the function call, based on the ArgValueAccumulatingVisitor.
     * 
     * @param fnType   The function to dispatch the computation based on.
     * @param visitor The visitor to use to perform the computation.
     * @return The double value computed on the specified arguments for the specified function.
     * @throws EvaluationException If an error occurs during evaluation.
     */
    private static double dispatch(FunctionType fnType, ArgValueAccumulatingVisitor visitor) throws EvaluationException {
        List<Double> valueList = visitor.getValues();
        // Sorting an Object[] relies on the elements being Double, which is what the accumulating
        // visitor produces.
        Object[] values = valueList.toArray();
        
        // Sort the values
        Arrays.sort(values);

        // Every branch below expects values to be already sorted ascending.
        if (fnType == FunctionType.MEDIAN) {
            return median(values);
        } else if (fnType == FunctionType.MAD) {
            return mad(values);
        } else if (fnType == FunctionType.IQR) {
            return iqr(values);
        } else {
            // invalid function
            throw new RDMAssertionException("Invalid operation");
        }
    }
    
    /**
     * Gets the median value of a series of values. 
     * 
     * @param values The values to get the median of.
     * @return The median value.
     */
    private static double median(Object[] values) throws EvaluationException {
        
        double val;
        
        // Get the median
        if ((values.length % 2) > 0) {
            // Odd number of values
            // The median is the middle value
            val = ((Double) values[values.length / 2]).doubleValue();
        } else {
            // Even number of values.
            // The median is the average of the middle two
            int ndx = values.length / 2;
            double val1 = ((Double) values[ndx]).doubleValue();
            double val2 = ((Double) values[ndx - 1]).doubleValue();
            val = (val1 + val2) / 2.0;
        }
        
        return val;
    }
    
    /**
     * Gets the mad() value of a series of values. 
     * 
     * @param values The values to get the mad() value of.
     * @return The mad() value.
     */
    private static double mad(Object[] values) throws EvaluationException {
        // MAD is the median of the absolute deviations from the median. For example, [1,2,4] has
        // median 2, deviations [1,0,2], and MAD 1.
        double median = median(values);
        
        Object[] deviations = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            deviations[i] = new Double(Math.abs(((Double) values[i]).doubleValue() - median));
        }
        
        // The deviations are re-sorted because median() requires sorted input.
        Arrays.sort(deviations);
        
        return median(deviations);
    }
    
    /**
     * Gets the interquartile range of a series of values. 
     * 
     * @param values The values to get the range of.
     * @return The interquartile range.
     */
    private static double iqr(Object[] values) throws EvaluationException {
        double q1 = getPercentile(0.25, values);
        double q3 = getPercentile(0.75, values);
                
        return q3 - q1;
    }
    
    /**
     * Gets the specified percentile of a series of values - where the percentile is expressed as
     * a decimal value between 0.00 and 1.00, such as 0.90.
     * 
     * @param pctl The percentile to get, expressed as a decimal value between 0.00 and 1.00.
     * @param values The sorted values to get the percentile from.
     * @return The computed percentile value.
     */
    private static double getPercentile(double pctl, Object[] values) throws EvaluationException {
        double val;
        
        // find the positions around the percentile
        int nValues = values.length;
        
        double pctlFloor = Math.floor(pctl * nValues);
        double pctlCeil = Math.ceil(pctl * nValues);
        
        // When pctl*n is below 1 (for example, n=3 and 0.25 gives 0.75), the floor index is
        // held at 0 so the first value is used.
        int ndxFloor = Math.max(0, (int) (pctlFloor - 1.0));
        int ndxCeil = (int) (pctlCeil - 1.0);
        
        double valFloor = ((Double) values[ndxFloor]).doubleValue();
        if (ndxFloor == ndxCeil) {
            // if the position ends up an integer
            val = valFloor;
        } else {
            // if the position is not an integer
            double valCeil = ((Double) values[ndxCeil]).doubleValue();
            val = (valCeil + valFloor) / 2.0;
        }
        
        return val;
    }
}
