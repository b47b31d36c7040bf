/*
 * Built-in absolute-value function with an integer form and a double form, each reading its first
 * argument in the same representation it returns; for example, -5 gives 5 and -2.5 gives 2.5.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class FnAbs extends FunctionCallBuiltin {

    private static final long serialVersionUID = 1L;

    public FnAbs(final AbstractTreeFactory factory, final CompiledTree inVal) {
        super(factory, inVal);
    }

    /**
     * The integer form keeps the result as a long, so no detour through double happens.
     */
    @Override
    protected long getLongValue(final ParseTreeExecutionContext cxt) throws EvaluationException {
        return Math.abs(getArg(1).getLongValue(cxt));
    }

    @Override
    protected double getDoubleValue(final ParseTreeExecutionContext cxt) throws EvaluationException {
        return Math.abs(getArg(1).getDoubleValue(cxt));
    }
}
