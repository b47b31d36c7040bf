/*
 * Evaluates an integer literal: the constant is read from the parsed literal once at construction,
 * and getLongValue returns it on every call without consulting the execution context.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;

public class LiteralInteger extends ExecutableTree {
    private static final long serialVersionUID = 1L;

    public LiteralInteger(AbstractTreeFactory factory, com.ralnoro.analytics.ph.common.exp.LiteralInteger inVal) {
        super(factory, inVal);
        _val = inVal.getValue();
    }
    private final long _val;

    @Override
    public long getLongValue(ParseTreeExecutionContext cxt) { return _val; }

}
