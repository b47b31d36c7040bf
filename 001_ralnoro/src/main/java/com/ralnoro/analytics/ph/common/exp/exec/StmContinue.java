/*
 * Implements continue: executing it always throws ContinueEvaluationException, which an enclosing
 * looping StmDo catches to skip the rest of the current pass.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.ContinueEvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class StmContinue extends ExecutableTree {
    private static final long serialVersionUID = 1L;
    
    public StmContinue(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }
    
    @Override
    protected Object execSelf( ParseTreeExecutionContext cxt) throws EvaluationException {
        // Never returns normally, so statements after it in the same body do not run.
        throw new ContinueEvaluationException();
    }
}
