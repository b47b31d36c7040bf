/*
 * Changes only the emitted function name. For the MISSING function type,
 * OpBooleanBinary.getMissingFunctionName picks the name from the first argument's data type, and
 * every other type keeps the inherited name.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.FunctionType;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;

/**
 * N function handling of missing has to specially match the type
 */
public class FnN extends FunctionCallBuiltin {

    public FnN(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

    @Override
    public String getFunctionName() {
        String retVal;
        // A missing check needs a function that matches the argument's type, so the name is looked
        // up from that type.
        if(_fnType == FunctionType.MISSING) {
            ParseTreeType typeArg1 = getArg(1).getDataType();
            retVal = OpBooleanBinary.getMissingFunctionName(typeArg1);
        } else {
            retVal = super.getFunctionName();
        }
        return retVal;
    }
}
