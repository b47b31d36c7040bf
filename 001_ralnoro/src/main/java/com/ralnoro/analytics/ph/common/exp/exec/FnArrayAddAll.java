/*
 * Built-in that appends every element of the second array argument, in order, to the first. The
 * first argument's list is modified in place, and no element is converted to its element type.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.List;

public class FnArrayAddAll extends FunctionCallBuiltin {

    private static final long serialVersionUID = 1L;

    public FnArrayAddAll(final AbstractTreeFactory factory, final CompiledTree inVal) {
        super(factory, inVal);
    }

    @Override
    protected void getVoidValue(final ParseTreeExecutionContext cxt) throws EvaluationException {
        final List<Object> values = getArg(1).getArrayValue(cxt);
        final List<Object> valuesToAdd = getArg(2).getArrayValue(cxt);
        // Elements are added as they are, with no check against the first array's element type.
        values.addAll(valuesToAdd);
    }
}
