/*
 * Applies a unary plus or minus to a single argument, choosing the operation from the node's type
 * code. The long and double forms each evaluate argument 1 in their own type, then either negate
 * it or pass it through. Any other type code raises an assertion exception.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class OpNumericSign extends ExecutableTree {
    private static final long serialVersionUID = 1L;

    public OpNumericSign(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

    @Override
protected long getLongValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        int op = this.getType();
        if (op == 51)  // -
            return -getArg(1).getLongValue(cxt);
        else if (op == 57)  // +
            return getArg(1).getLongValue(cxt);
        else
            throw new RDMAssertionException("Invalid numeric sign operation");
    }

    @Override
protected double getDoubleValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        int op = this.getType();
        // The double form negates in floating point, so negating 0.0 yields -0.0 rather than 0.0.
        if (op == 51)  // -
            return -getArg(1).getDoubleValue(cxt);
        else if (op == 57)  // +
            return getArg(1).getDoubleValue(cxt);
        else
            throw new RDMAssertionException("Invalid numeric sign operation");
    }
}
