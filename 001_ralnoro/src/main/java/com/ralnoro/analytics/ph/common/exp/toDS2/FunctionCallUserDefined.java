/*
 * A user-defined call keeps FunctionCall's behaviour unchanged: the parsed name, with each child
 * translated as an argument.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;

public class FunctionCallUserDefined extends FunctionCall {

    public FunctionCallUserDefined(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }
}
