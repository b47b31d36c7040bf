/*
 * Execution node for a floating-point literal. It holds the double read from the compiled literal
 * at construction, and getDoubleValue returns it without consulting the context.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;

public class LiteralFloat extends ExecutableTree
{
    private static final long   serialVersionUID = 1L;

    private final double        _val;


    public LiteralFloat(AbstractTreeFactory factory, com.ralnoro.analytics.ph.common.exp.LiteralFloat inVal)
    {
        super(factory, inVal);

        _val = inVal.getValue();
    } // LiteralFloat


    @Override
    protected double getDoubleValue(ParseTreeExecutionContext cxt)
    {
        return (_val);
    }  // getDoubleValue


}  // LiteralFloat
