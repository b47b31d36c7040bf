/*
 * Builds executable tree nodes from compiled function-call nodes. For built-in function names it
 * takes the class from FunctionCallBuiltinMapping and stamps the mapped function type on the new
 * node; other calls go to the generic creation inherited from AbstractTreeFactory.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.BaseTreeInterface;
import com.ralnoro.analytics.ph.common.exp.FunctionCallBuiltinMapping;

public class ExecutableTreeFactory extends AbstractTreeFactory {

    public ExecutableTreeFactory() {
        // Hands this package's name to the base factory.
        super("com.ralnoro.analytics.ph.common.exp.exec");
    }

    /**
     * A built-in name gets the class named in its mapping, which must extend FunctionCallBuiltin
     * or the cast throws ClassCastException, and then receives the mapping's function type. Any
     * other name goes through createClass with the compiled node alone.
     */
    @Override
    public BaseTreeInterface createFunctionCallClass(
            final com.ralnoro.analytics.ph.common.exp.FunctionCall compileFunctionCallNode) {
        final String fnName = compileFunctionCallNode.get_fnName();
        if (FunctionCallBuiltinMapping.isBuiltin(fnName)) {
            final FunctionCallBuiltinMapping.FunctionToClass mapping = FunctionCallBuiltinMapping.findMapping(fnName);
            final FunctionCallBuiltin fnCallBuiltin = (FunctionCallBuiltin) createClass(
                    mapping._className, compileFunctionCallNode);
            fnCallBuiltin.setFunctionType(mapping._type);
            return fnCallBuiltin;
        } else {
            return createClass(compileFunctionCallNode);
        }
    }

}
