/*
 * Evaluates a conditional expression. The constructor builds executable trees for the condition
 * and both branches from the compiled node, and each evaluation hands them to FnTernaryIf.execSelf
 * together with the expected result type. The three trees are created once, in the constructor,
 * and reused on every call to execSelf.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class OpTernaryIf extends ExecutableTree {
    private static final long serialVersionUID = 1L;

    private ExecutableTree _condition;
    private ExecutableTree _ifTrue;
    private ExecutableTree _ifFalse;
    
    public OpTernaryIf(AbstractTreeFactory factory, com.ralnoro.analytics.ph.common.exp.OpTernaryIf inVal) {
        super(inVal);
        this._condition = (ExecutableTree)factory.createClass(inVal.get_condition());
        this._ifTrue = (ExecutableTree)factory.createClass(inVal.get_ifTrue());
        this._ifFalse = (ExecutableTree)factory.createClass(inVal.get_ifFalse());
    }

    @Override
    public Object execSelf(ParseTreeExecutionContext cxt) throws EvaluationException {
        return FnTernaryIf.execSelf(cxt, this._condition, this._ifTrue, this._ifFalse, getExpectedType());
    }
}
