package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.FunctionType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.HarmeanNegativeArgEvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.NullValueEvaluationException;

/**
 * An ExecutableTree implementation of the mean(), var(), std(), cv() and other similar functions
 * of the DataSourceParser.
 * <p>
 * Represents the <i>NumericFunctionBuiltinFncall2</i> production in the parser, when the function is STD, CV 
 * VAR, MEAN, HARMEAN or GEOMEAN.
 * <br>
 * 
 */
public class FnMeanVariance extends FunctionCallBuiltin {
    private static final long serialVersionUID = 1L;

    public FnMeanVariance(
            AbstractTreeFactory treeFactory,
            CompiledTree inVal) {
        super(treeFactory, inVal);
    }

    /**
     * Handles STD, CV, VAR, MEAN, HARMEAN and GEOMEAN. The traverser feeds every argument value to
     * a single mean visitor.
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
     * @throws NullValueEvaluationException if a null value has to be returned due to an invalid argument.
     */
    protected static double getDoubleValue(FunctionType fnType, ValueTraverser traverser) {
        ArgValueVisitor visitor = new ArgValueMeanVisitor();
        try {
            // The visitor rejects arguments by throwing IllegalArgumentException. Only HARMEAN and
            // GEOMEAN turn that into 0; the other functions pass it on.
            traverser.traverse(fnType, visitor, false);
        } catch (IllegalArgumentException ex) {
            if ((fnType == FunctionType.HARMEAN) || (fnType == FunctionType.GEOMEAN)) {
                // HARMEAN and GEOMEAN yield 0 for rejected arguments
                return 0.0;
            } else {
                // pass the exception on
                throw ex;
            }
        } catch (HarmeanNegativeArgEvaluationException ex) {
            // A negative HARMEAN argument becomes a null value for the expression.
            throw new NullValueEvaluationException(ex.getMessage());
        }
        return visitor.getValue(fnType);
    }
}
