/*
 * Factory that maps compiled tree nodes onto the DS2 translation classes of this package by name.
 * Function calls are routed specially: builtins are built from their FunctionMap entry, and all
 * other calls use the generic createClass path.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.BaseTreeInterface;
import com.ralnoro.analytics.ph.common.exp.FunctionCallBuiltinMapping;
import com.ralnoro.analytics.ph.common.exp.toDS2.ex.UnsupportedFunctionException;

/**
 * Creates the DS2 translation nodes for a compiled tree.
 */
public class DS2TranslationTreeFactory extends AbstractTreeFactory {

    public DS2TranslationTreeFactory() {
        super("com.ralnoro.analytics.ph.common.exp.toDS2");
    }

    @Override
    public BaseTreeInterface createFunctionCallClass(com.ralnoro.analytics.ph.common.exp.FunctionCall compileFunctionCallNode) {
        String sasdsFnName = compileFunctionCallNode.get_fnName();
        // Every builtin must have a FunctionMap entry, and a non-builtin skips this branch and
        // reaches the generic creation at the end.
        if (FunctionCallBuiltinMapping.isBuiltin(sasdsFnName)) {
            FunctionMap.Entry fnMapEntry = FunctionMap.findEntry(sasdsFnName);
            if (null == fnMapEntry) {
                // Not every builtin function has a DS2 translation.
                throw new UnsupportedFunctionException(sasdsFnName);
            }
            String leafClassName = fnMapEntry._className;
            // The entry's class name picks the subclass, and the cast requires that class to
            // extend FunctionCallBuiltin; the function type is set right after creation, before
            // the node is returned.
            FunctionCallBuiltin fnCallBuiltin = (FunctionCallBuiltin)createClass(leafClassName, compileFunctionCallNode);
            fnCallBuiltin.setFunctionType(fnMapEntry._sasDSFn);
            return fnCallBuiltin;
        }
        return createClass(compileFunctionCallNode);
    }
}
