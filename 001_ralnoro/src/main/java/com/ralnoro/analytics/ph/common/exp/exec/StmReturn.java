/*
 * Implements return: it evaluates the optional first argument, records the value and the expected
 * type, and throws ReturnEvaluationException carrying both.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ParseTreeType;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.ReturnEvaluationException;

public class StmReturn extends ExecutableTree {
    private static final long serialVersionUID = 1L;
    
    public StmReturn(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }
    
    /**
     * @see ExecutableTree#execSelf(ParseTreeExecutionContext)
     */
    @Override
    public Object execSelf(ParseTreeExecutionContext cxt) throws EvaluationException {
        Object value = null;
        ParseTreeType type = null;

        // The returned expression is optional. Without it, both the value and the type stay null.
        ExecutableTree left = getOptionalArg(1);
        if (null != left) {
            value = left.execSelf(cxt);
            type = left.getExpectedType();
        }
        
        // Always throws. StmProgram catches the exception and returns the value it carries.
        throw new ReturnEvaluationException(type, value);
    }
}
