/*
 * Built-in function that returns, as a double in radians, Math.atan2 of its first and second
 * arguments; for example, 1 and 1 give about 0.785.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class FnATAN2 extends FunctionCallBuiltin {

    private static final long serialVersionUID = 1L;

    public FnATAN2(final AbstractTreeFactory factory, final CompiledTree inVal) {
        super(factory, inVal);
    }

    @Override
    protected double getDoubleValue(final ParseTreeExecutionContext cxt) throws EvaluationException {
        // The first argument is the y coordinate and the second the x coordinate, and both are
        // read as doubles.
        return Math.atan2(getArg(1).getDoubleValue(cxt), getArg(2).getDoubleValue(cxt));
    }
}
