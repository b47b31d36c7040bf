/*
 * Execution node for a boolean literal. The value is copied from the compiled literal when the
 * node is built, and getBooleanValue returns it without using the context.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;

public class LiteralBoolean extends ExecutableTree
{
    private static final long   serialVersionUID = 1L;

    private final boolean       _val;


    public LiteralBoolean(AbstractTreeFactory factory, com.ralnoro.analytics.ph.common.exp.LiteralBoolean inVal)
    {
        super(factory, inVal);

        _val = inVal.getValue();
    }  // LiteralBoolean


    @Override
    protected boolean getBooleanValue(ParseTreeExecutionContext cxt)
    {
        return (_val);
    }  // getBooleanValue


}  // LiteralBoolean
