/*
 * Tests whether a value lies within an inclusive range by applying the >= and <= comparisons of
 * OpBooleanBinary. It then inverts the result when the NOT modifier is present.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class OpBetween extends OpWithOptionalNot {
    private static final long serialVersionUID = 1L;

    public OpBetween(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, (com.ralnoro.analytics.ph.common.exp.OpWithOptionalNot)inVal);
    }

    @Override
    protected boolean getBooleanValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        ExecutableTree valueArg = getArg(1);
        ExecutableTree lowBoundArg = getArg(2);
        ExecutableTree hiBoundArg = getArg(3);
        // 27 is the >= operator, 36 the <= operator
        boolean isBetween = OpBooleanBinary.compare(27, valueArg, lowBoundArg, cxt) &&
                            OpBooleanBinary.compare(36, valueArg, hiBoundArg, cxt);
        // The upper bound is compared only if the lower test passes, and each comparison evaluates
        // the value argument anew. For example, 5 BETWEEN 1 AND 5 is true because both bounds are
        // inclusive.
        return _hasNotModifier ? ! isBetween : isBetween;
    }
}
