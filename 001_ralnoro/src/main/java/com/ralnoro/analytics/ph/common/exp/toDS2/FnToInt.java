/*
 * Converts its argument to INT by delegating to FnConversion.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;

public class FnToInt extends FnConversion {
    public FnToInt(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }

    @Override
    public String exec(ParseTreeContext cxt) {
        // FnConversion does the work; this passes only the target type and the "ToInt" suffix.
        return super.exec(
                cxt,
                ParseTreeType.INT,
                "ToInt");
    }
}
