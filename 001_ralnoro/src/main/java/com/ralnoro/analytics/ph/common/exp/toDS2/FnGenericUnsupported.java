/*
 * Node for builtins that have no DS2 translation: it can be created, but translating it throws
 * UnsupportedFunctionException naming the function.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.analytics.ph.common.exp.toDS2.ex.UnsupportedFunctionException;

/**
 * Builtin function without a DS2 translation.
 */
public class FnGenericUnsupported extends FunctionCallBuiltin {

    public FnGenericUnsupported(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

    @Override
    public String exec(ParseTreeContext cxt) {
        // The constructor does not throw, so tree construction succeeds and the error surfaces
        // only when this call is translated.
        throw new UnsupportedFunctionException(_sasdsFnName);
    }
}
