/*
 * For built-in functions, the DS2 name comes from FunctionMap, keyed by a FunctionType, instead of
 * from the parsed name. That type is set after construction through setFunctionType.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.FunctionType;

public abstract class FunctionCallBuiltin extends FunctionCall {

    public FunctionCallBuiltin(CompiledTree inVal) {
        super(inVal);
    }

    public FunctionCallBuiltin(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

    public void setFunctionType(FunctionType fnType) {
        _fnType = fnType;
    }

    @Override
    public String getFunctionName() {
        return getFunctionName(_fnType);
    }

    public static String getFunctionName(FunctionType fnType) {
        // Static, so a DS2 name can be looked up from a FunctionType without a node.
        FunctionMap.Entry fnMapEntry =
                FunctionMap.getEntry(fnType);

        return fnMapEntry._ds2Fn;
    }

    protected FunctionType _fnType;
}
