/*
 * Computes the sample skewness or kurtosis of the argument values. The same traverser is walked
 * twice: first into an ArgValueMeanVisitor for the count, mean and standard deviation, then into
 * an ArgValueAccumulatingVisitor that keeps each value. dispatch checks the count and, when there
 * are too few values, logs a warning and throws a NullValueEvaluationException. Otherwise it
 * applies the adjusted moment formula to the kept values.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.FunctionType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.NullValueEvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.TooFewArgsEvaluationException;

import java.util.List;

/*
 * FnSkewnessKurtosis - Impl of skewness and kurtosis function
 */
public class FnSkewnessKurtosis extends FunctionCallBuiltin {
    private static final long serialVersionUID = 1L;

    public FnSkewnessKurtosis(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }
    
    @Override
    protected double getDoubleValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        ArgValueTraverser traverser = new ArgValueTraverser(ValueTraverser.ValuesAreDouble.True, this, cxt);
        return getDoubleValue(cxt, _fnType, traverser);
    }       

    protected static double getDoubleValue(ParseTreeExecutionContext cxt, FunctionType fnType, ValueTraverser traverser) {
        // One pass for the mean and std, another for the values
        ArgValueMeanVisitor meanVisitor = new ArgValueMeanVisitor();
        // The mean and std must be known before any value can be standardised, which is why this
        // pass comes first. The second pass then supplies the individual values to sum over.
        traverser.traverse(fnType, meanVisitor, false);
        ArgValueAccumulatingVisitor visitor = new ArgValueAccumulatingVisitor();
        traverser.traverse(fnType, visitor, false);
        return dispatch(cxt, fnType, meanVisitor, visitor);
    }

    private static double dispatch(ParseTreeExecutionContext cxt, FunctionType fnType, ArgValueMeanVisitor meanVisitor, ArgValueAccumulatingVisitor visitor) 
    throws EvaluationException {
        // The argument-count check counts only the non-missing values.
        long totalNValues = meanVisitor.getNValues();
        // Check if we have enough args
        Exception ex = null;
        // SKEWNESS needs at least 3 values and KURTOSIS at least 4. These are the smallest counts
        // at which the (n-2) and (n-3) divisors in the formulas below are nonzero.
        if (fnType==FunctionType.SKEWNESS && (totalNValues < 3)) {
            // The reported count is the non-missing count, the same count that is checked.
            ex = new TooFewArgsEvaluationException("Skewness", 3, (int)meanVisitor.getNValues());
        }
        else if (fnType==FunctionType.KURTOSIS && totalNValues < 4) {
            ex = new TooFewArgsEvaluationException("Kurtosis", 4, (int)meanVisitor.getNValues());
        }
        if (null != ex) {
            // The message is written as a warning to the system logger and then thrown as a
            // null-value error, so the shortfall is both logged and raised.
            String msg = ex.getMessage();
            cxt.getSystemLogger().warn(msg);
            throw new NullValueEvaluationException(msg);
        }
        
        double mean = meanVisitor.getValue(FunctionType.MEAN);
        double std = meanVisitor.getValue(FunctionType.STD);

        List<Double> valueList = visitor.getValues();
                    
        if (fnType==FunctionType.SKEWNESS)
            return skewness(mean,std,valueList);
        if (fnType==FunctionType.KURTOSIS)
            return kurtosis(mean,std,valueList);
        throw new RDMAssertionException("Invalid operation" );             
    }   
    
    private static double skewness(double mean, double std, List<Double> values ) {
        int nValues = values.size();
        // The sum of cubed z-scores is scaled by n/((n-1)(n-2)), and the 1.0 literals keep the int
        // size out of integer division. For 1, 2, 3 with mean 2 and std 1, the cubes are -1, 0 and
        // 1, so the sum and the result are both 0.
        double multiplier = nValues / ((nValues-1.0)*(nValues-2.0));
        double sum = 0.0;
        for (int ndx=0;ndx<nValues;ndx++) {
            double curVal = values.get(ndx);
            sum += Math.pow( (curVal - mean)/std , 3 );
        }
        return multiplier * sum;
    }
    
    private static double kurtosis(double mean, double std, List<Double> values ) {
        double nValues = values.size();
        // For n = 4, the multiplier is 4*5/(3*2*1) = 20/6, and the term subtracted afterward is
        // 3*9/(2*1) = 13.5.
        double multiplier = nValues * (nValues+1.0) / ((nValues-1.0)*(nValues-2.0)*(nValues-3.0));
        double sum = 0.0;
        for (int ndx=0;ndx<nValues;ndx++) {
            double curVal = values.get(ndx);
            sum += Math.pow( (curVal - mean)/std , 4 );
        }
        return multiplier * sum - 3.0 * Math.pow(nValues - 1.0,2.0) / ((nValues-2.0)*(nValues-3.0));
    } 
 }
