/*
 * Holds the condition of a DO loop: its type is copied from the compiled node at construction, and
 * its boolean comes from the first argument whenever StmDo asks.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class StmDoCondition extends ExecutableTree {
    private static final long serialVersionUID = 1L;
    private final com.ralnoro.analytics.ph.common.exp.StmDoCondition.Type _type;
    
    public StmDoCondition(AbstractTreeFactory factory, com.ralnoro.analytics.ph.common.exp.StmDoCondition inVal) {
        super(factory, inVal);
        
        _type = inVal.getConditionType();
    }
    
    @Override
    protected boolean getBooleanValue( ParseTreeExecutionContext cxt) throws EvaluationException {
        // Re-evaluated on every call, so changes made by the loop body are seen at the next check.
        return getArg(1).getBooleanValue(cxt);
    }

    public com.ralnoro.analytics.ph.common.exp.StmDoCondition.Type getConditionType() {
        return _type;
    }
}
