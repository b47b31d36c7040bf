/*
 * Base for executable operators that may carry a NOT modifier; the flag is copied from the
 * compiled node at construction so subclasses can read _hasNotModifier during evaluation.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;

abstract public class OpWithOptionalNot extends ExecutableTree {
    protected boolean _hasNotModifier = false;
    
    public OpWithOptionalNot(AbstractTreeFactory factory, com.ralnoro.analytics.ph.common.exp.OpWithOptionalNot inVal) {
        super(factory, inVal);
        this._hasNotModifier = inVal.hasNotModifier();
    }
}
