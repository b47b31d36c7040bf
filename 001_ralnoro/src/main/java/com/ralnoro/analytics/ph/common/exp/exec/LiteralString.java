/*
 * Evaluates a string literal: the text is taken from the parsed literal when the node is built,
 * and getStringValue returns that same String on each call without using the context.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;

public class LiteralString extends ExecutableTree {
    private static final long serialVersionUID = 1L;

    public LiteralString(AbstractTreeFactory factory, com.ralnoro.analytics.ph.common.exp.LiteralString inVal) {
        super(factory, inVal);
        _val = inVal.getValue();
    }
    private final String _val;

    @Override
    protected String getStringValue(ParseTreeExecutionContext cxt) { return _val; }
}
