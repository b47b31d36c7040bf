/*
 * Raises the first argument to the power of the second with Math.pow on the double values of both
 * operands. Integer operands are widened first, and results follow Math.pow, so 2 to the 0.5 gives
 * about 1.414 and 0 to the 0 gives 1.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class OpNumericPower extends ExecutableTree {
    private static final long serialVersionUID = 1L;

    public OpNumericPower(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

    @Override
protected double getDoubleValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        double lval = getArg(1).getDoubleValue(cxt);
        double rval = getArg(2).getDoubleValue(cxt);

        return Math.pow(lval, rval);
    }

}
