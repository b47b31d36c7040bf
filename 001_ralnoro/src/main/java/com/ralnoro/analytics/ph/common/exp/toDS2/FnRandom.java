package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;

import java.util.List;

/**
 * RANDOM accepts an optional seed; a call without one gets -1 as its seed.
 */
public class FnRandom extends FunctionCallBuiltin {

    public FnRandom(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

    @Override
    public List<String> getArguments(ParseTreeContext cxt) {
        List<String> retVal = super.getArguments(cxt);
        // Only an empty argument list gets the -1 seed; an explicit seed is kept unchanged.
        if(retVal.isEmpty()) {
            // No seed given
            retVal.add("-1");
        }
        return retVal;
    }
}
