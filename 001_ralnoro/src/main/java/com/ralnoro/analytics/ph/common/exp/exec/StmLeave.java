/*
 * Implements leave: executing it always throws LeaveEvaluationException, which an enclosing
 * looping StmDo catches to end the loop.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.LeaveEvaluationException;

public class StmLeave extends ExecutableTree {
    private static final long serialVersionUID = 1L;
    
    public StmLeave(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }
    
    @Override
    protected Object execSelf( ParseTreeExecutionContext cxt) throws EvaluationException {
        // Never returns normally, so statements after it in the same body do not run.
        throw new LeaveEvaluationException();
    }
}
