/*
 * Runs one of two branches: the condition is evaluated as a boolean, the if block runs when it is
 * true, and otherwise the else block runs if present. The branch result is discarded and null
 * returned. Leave, continue and return exceptions from a branch propagate unchanged.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class StmIfElse extends ExecutableTree {
    private static final long serialVersionUID = 1L;
    
    private ExecutableTree _condition;
    private ExecutableTree _ifBlock;
    private ExecutableTree _elseBlock;
    
    public StmIfElse(AbstractTreeFactory factory, com.ralnoro.analytics.ph.common.exp.StmIfElse inVal) {
        super(inVal);
        
        _condition = (ExecutableTree) factory.createClass( inVal.get_condition() );
        _ifBlock = (ExecutableTree) factory.createClass( inVal.get_ifBlock() );
        // The else block may be absent, which execSelf checks before running it.
        _elseBlock = (ExecutableTree) factory.createClass( inVal.get_elseBlock() );
    }
    
    @Override
    public Object execSelf(ParseTreeExecutionContext cxt) throws EvaluationException {
        if (_condition.getBooleanValue(cxt)) {
            _ifBlock.execSelf(cxt);
        }
        else if (null != _elseBlock) {
            _elseBlock.execSelf(cxt);
        }

        return null;
    }
}
