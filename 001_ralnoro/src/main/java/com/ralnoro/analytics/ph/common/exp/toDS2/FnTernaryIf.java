/*
 * Translates a conditional expression into DS2 if/else text. The constructor uses the factory to
 * turn the parsed condition and both branches into translation nodes. exec hands all three to
 * StmIfElse.exec.
 */
package com.ralnoro.analytics.ph.common.exp.toDS2;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeContext;

public class FnTernaryIf extends FunctionCallBuiltin {
    private DS2TranslationTree _condition;
    private DS2TranslationTree _ifBlock;
    private DS2TranslationTree _elseBlock;

    public FnTernaryIf(AbstractTreeFactory factory, CompiledTree inVal) {
        // The one-argument super constructor is used, and the three branches are built explicitly
        // below. The cast requires inVal to be the parsed FnTernaryIf node.
        super(inVal);
        com.ralnoro.analytics.ph.common.exp.FnTernaryIf typedVal =
                (com.ralnoro.analytics.ph.common.exp.FnTernaryIf) inVal;

        _condition = (DS2TranslationTree) factory.createClass(typedVal.get_condition());
        _ifBlock = (DS2TranslationTree) factory.createClass(typedVal.get_ifTrue());
        _elseBlock = (DS2TranslationTree) factory.createClass(typedVal.get_ifFalse());
    }

    @Override
    public String exec(ParseTreeContext cxt) {
        return StmIfElse.exec(
                cxt,
                _condition,
                _ifBlock, true,
                _elseBlock, true);
    }
}
