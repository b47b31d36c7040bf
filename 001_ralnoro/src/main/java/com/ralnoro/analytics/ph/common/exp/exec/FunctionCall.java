package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.FunctionSignature;
import com.ralnoro.analytics.ph.common.exp.FunctionTable;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;

/**
 * Base class for an executed function call; it copies the name and signature out of the compiled
 * call node.
 */
public abstract class FunctionCall extends ExecutableTree
{
    protected String            _fnName;
    protected FunctionSignature _fnSig;


    /**
     * Constructor.
     * 
     * @param  inVal  The compiled function call we convert into an
     *                execution parse tree.
     */
    public FunctionCall(CompiledTree inVal)
    {
        super(inVal);
        init(inVal);
    } // FunctionCall


    public FunctionCall(AbstractTreeFactory factory, CompiledTree inVal)
    {
        super(factory, inVal);
        init(inVal);
    } // FunctionCall


    private void init(CompiledTree inVal)
    {
        // inVal must be a compiled FunctionCall, otherwise the cast throws ClassCastException.
        com.ralnoro.analytics.ph.common.exp.FunctionCall typedVal = 
            (com.ralnoro.analytics.ph.common.exp.FunctionCall)inVal;

        _fnName = typedVal.get_fnName();
        _fnSig  = typedVal.get_fnSig();
    } // init


    /**
     * This method is made abstract because the function can belong to
     * different groups, such as builtin or user-defined; the specific
     * classes must tell us which one.
     * 
     * @param  cxt
     */
    protected abstract FunctionTable getFunctionTable(ParseTreeContext cxt);


} // FunctionCall
