/*
 * Evaluates LIKE by reading both arguments as strings and passing them, with a null third
 * argument, to FnStringLike.validateAndMatch, then inverts the result for NOT. A null literal
 * argument throws from getStringValue instead of yielding false.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class OpLike extends OpWithOptionalNot {
    private static final long serialVersionUID = 1L;

    public OpLike(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, (com.ralnoro.analytics.ph.common.exp.OpWithOptionalNot)inVal);
    }

    @Override
    protected boolean getBooleanValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        boolean isLike = FnStringLike.validateAndMatch(getArg(1).getStringValue(cxt), getArg(2).getStringValue(cxt), null);
        return _hasNotModifier ? !isLike : isLike;
    }
}
