/*
 * Holds the statements of a DO body as children, which StmDo runs one by one.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class StmDoBlock extends ExecutableTree {
    private static final long serialVersionUID = 1L;
    
    public StmDoBlock(AbstractTreeFactory factory, CompiledTree inVal) {
        super(factory, inVal);
    }
    
    /**
     * @see ExecutableTree#execSelf(ParseTreeExecutionContext)
     */
    @Override
    public Object execSelf(ParseTreeExecutionContext cxt) throws EvaluationException {
        // Reaching this means the block was executed as a statement instead of through StmDo,
        // which is treated as an internal assertion failure.
        throw new RDMAssertionException("Unexpected call to StmDoBlock.execSelf()");
    }
}
