/*
 * Evaluates INT by reading the first argument as a double, dropping its fractional part toward
 * zero, and returning it as a long after rejecting results outside the long range.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.IntegerOverflowEvaluationException;

/**
 * An ExecutableTree implementation of the INT(numValue) function call
 * of the DataSourceParser.
 * <p>
 * Represents the <i>NumericFunctionBuiltinINT</i> production in the parser.
 * 
 */
public class FnInt extends FunctionCallBuiltin {
    private static final long serialVersionUID = 1L;

    public FnInt(
            AbstractTreeFactory treeFactory,
            CompiledTree inVal) {
        super(treeFactory, inVal);
    }

    @Override
    protected long getLongValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        double val = getArg(1).getDoubleValue(cxt);
        
        // Truncate towards 0
        double dblResult;
        
        // Non-negative values round down and negative values round up, so 2.7 gives 2 and -2.7
        // gives -2 rather than -3.
        if (val >= 0) {
            dblResult = Math.floor(val);
        } else {
            dblResult = Math.ceil(val);
        }
        
        // Check for overflow
        if (dblResult > (double) Long.MAX_VALUE) {
            // Code 1 is passed for a result above the long range; the lower-bound check below
            // passes code 2.
            throw new IntegerOverflowEvaluationException(Double.toString(dblResult), 1);
        }
        if (dblResult < (double) Long.MIN_VALUE) {
            throw new IntegerOverflowEvaluationException(Double.toString(dblResult), 2);
        }
        
        return (long) dblResult;
    }
}
