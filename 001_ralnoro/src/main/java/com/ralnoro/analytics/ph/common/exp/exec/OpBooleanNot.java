/*
 * Negates its single argument's boolean value; any failure from evaluating that argument, such as
 * a null operand, propagates unchanged instead of being inverted.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class OpBooleanNot extends ExecutableTree {
    private static final long serialVersionUID = 1L;

    public OpBooleanNot(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

    @Override
    protected boolean getBooleanValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        return ! getArg(1).getBooleanValue(cxt);
    }
}
