/*
 * Emits the LIKE builtin as the infix expression arg1 LIKE arg2, joined by single spaces, and
 * rejects the three-argument form.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.analytics.ph.common.exp.toDS2.ex.UnsupportedFunctionException;
import com.ralnoro.rtdm.implementation.ds2codegenerator.DS2FormattedWriter;

/**
 * Translates the LIKE function into the LIKE operator.
 */
public class FnStringLike extends FunctionCallBuiltin {

    public FnStringLike(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

    @Override
    public String exec(ParseTreeContext cxt) {
        // A third argument has no infix equivalent here, so its presence aborts translation.
        if(null != getOptionalArg(3)) {
            throw new UnsupportedFunctionException("LIKE with 3 arguments");
        }
        // Example: arguments that translate to name and 'A%' produce name LIKE 'A%'.
        return DS2FormattedWriter.delimit(new String[]{getArg(1).exec(cxt), "LIKE", getArg(2).exec(cxt)}, " ");
    }
}
