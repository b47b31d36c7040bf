/*
 * Wraps a single expression used as a statement and runs it for its value.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class StmExpression extends ExecutableTree {
    private static final long serialVersionUID = 1L;
    
    public StmExpression(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }
    
    /**
     * @see ExecutableTree#execSelf(ParseTreeExecutionContext)
     */
    @Override
    public Object execSelf(ParseTreeExecutionContext cxt) throws EvaluationException {
        // Returns the first argument's value, which StmProgram keeps as the result when this is
        // the last statement.
        return getArg(1).execSelf(cxt);
    }
}
