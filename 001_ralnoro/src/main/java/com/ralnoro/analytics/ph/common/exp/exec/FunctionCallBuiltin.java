/*
 * Execution node for a call to a built-in function. Both constructors pass the compiled call up to
 * FunctionCall, and getFunctionTable ignores the context and returns the global built-in table
 * from ParserGlobals.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.FunctionTable;
import com.ralnoro.analytics.ph.common.exp.FunctionType;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.analytics.ph.common.exp.ParserGlobals;

public class FunctionCallBuiltin extends FunctionCall
{
    /**
     * Neither constructor sets this; it stays null until setFunctionType is called.
     */
    protected FunctionType _fnType;


    public FunctionCallBuiltin(CompiledTree inVal)
    {
        super(inVal);
    }  // FunctionCallBuiltin


    public FunctionCallBuiltin(AbstractTreeFactory factory, CompiledTree inVal)
    {
        super(factory, inVal);
    }  // FunctionCallBuiltin


    public void setFunctionType(FunctionType fnType)
    {
        _fnType = fnType;
    }  // setFunctionType


    @Override
    protected FunctionTable getFunctionTable(ParseTreeContext cxt)
    {
        return (ParserGlobals.getInstance().getBuiltinFunctionTable());
    }  // getFunctionTable


  }  // FunctionCallBuiltin
