package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;

import java.util.List;

/**
 * Needs to add default Actual/Actual parameter.
 */
public class FnDateDiff extends FnGenericStaticPackage {

    public FnDateDiff(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

    @Override
    public List<String> getArguments(ParseTreeContext cxt) {
        // The basis is always appended after the user's arguments, so callers cannot supply their
        // own.
        List<String> retVal = super.getArguments(cxt);
        // Append the act/act basis as the last argument.
        retVal.add("'act/act'");
        return retVal;
    }
}
