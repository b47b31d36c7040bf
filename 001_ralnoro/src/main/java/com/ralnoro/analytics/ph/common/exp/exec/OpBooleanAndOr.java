/*
 * Evaluates boolean AND and OR nodes, selected by node type 4 or 60, with short-circuit evaluation
 * of the second argument.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.NullValueEvaluationException;

public class OpBooleanAndOr extends ExecutableTree {
    private static final long serialVersionUID = 1L;

    public OpBooleanAndOr(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

    @Override
    protected boolean getBooleanValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        int op = this.getType();
        // 4 is the AND operator
        if (op == 4) {
            boolean val1 = getArg(1).getBooleanValue(cxt);
            // If the first argument is false, the second is never evaluated, so any error it would
            // raise is not seen.
            return val1 ? val1 && getArg(2).getBooleanValue(cxt) : false;
        }else
        // 60 is the OR operator
        if (op == 60) {
            boolean bVal = false;
            try {
                // A null failure in the first argument counts as false, so OR falls through to the
                // second argument, whose errors still propagate.
                bVal = getArg(1).getBooleanValue(cxt);
            }catch (NullValueEvaluationException e) {
                // Hide exceptions for boolean OR
            }
            return bVal ? bVal : getArg(2).getBooleanValue(cxt);
        }else
        {
            throw new RDMAssertionException("Unsupported binary boolean operation");
        }
    }
}
