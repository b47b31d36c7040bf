/*
 * Tests whether the first argument equals any later argument, using OpBooleanBinary.compare with
 * the equality operator. It inverts the answer when the NOT modifier is present.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class OpIn extends OpWithOptionalNot {
    private static final long serialVersionUID = 1L;
    private static final int _nRequiredArgs = 1;                // First argument on the list is the LHS of the IN operator

    public OpIn(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, (com.ralnoro.analytics.ph.common.exp.OpWithOptionalNot)inVal);
    }

    @Override
    protected boolean getBooleanValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        ExecutableTree lhs = getArg(1);
        boolean found = false;
        int nChildren = this.getChildren().size();
        int curArgNum = _nRequiredArgs + 1;
        // The scan stops at the first match, so later list items are not evaluated. For x IN (1,
        // 2, 3) with x = 2, only the first two items are compared, and with no list items the
        // result is false.
        while ((!found) && curArgNum <= nChildren) {
            ExecutableTree curNode = getArg(curArgNum);
            // 24 is the equality operator
            found |= OpBooleanBinary.compare(24, lhs, curNode, cxt);
            curArgNum++;
        }
        return _hasNotModifier ? !found : found;
    }
}
