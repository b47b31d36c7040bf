/*
 * Executes a DO statement, which may be a single-pass block, a counted loop, a WHILE or UNTIL
 * loop, or a counted loop with a condition. Each pass pushes a fresh local scope, runs the body
 * statements in order, and pops the scope. A WHILE condition is tested before a pass together with
 * the counter boundary, an UNTIL condition after it, and the counter steps only when the loop goes
 * on. Leave and continue signals from the body end the loop or cut the pass short.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.SymbolTable;
import com.ralnoro.analytics.ph.common.exp.exec.ex.ContinueEvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.LeaveEvaluationException;

public class StmDo extends ExecutableTree {
    private static final long serialVersionUID = 1L;
    
    /**
     * The increment and condition may be null. A DO with neither of them runs its body once, like
     * a block.
     */
    StmDoIncrement _increment;
    StmDoCondition _condition;
    StmDoBlock _body;
    
    public StmDo(AbstractTreeFactory factory, com.ralnoro.analytics.ph.common.exp.StmDo inVal) {
        super(inVal);
        
        _increment = (StmDoIncrement) factory.createClass( inVal.get_increment() );
        _condition = (StmDoCondition) factory.createClass( inVal.get_condition() );
        _body = (StmDoBlock) factory.createClass( inVal.get_body() );
    }
    
    /**
     * Only a loop traps leave and continue. A single-pass block rethrows them to an enclosing
     * loop.
     */
    private boolean isLooping() {
        return (_condition != null || _increment != null);
    }
    
    /**
     * @see ExecutableTree#execSelf(ParseTreeExecutionContext)
     */
    @Override
    public Object execSelf(ParseTreeExecutionContext cxt) throws EvaluationException {
        execLoop(cxt);

        return null;
    }
    
    private void execLoop(ParseTreeExecutionContext cxt) throws EvaluationException {
        StmDoIncrement.PreloopValues boundaryValues = null;
        
        if (null != _increment) {
            // Evaluated once, before the first test. It sets the loop variable to its start value.
            boundaryValues = _increment.init(cxt);
        }
        
        // An UNTIL condition is never tested here, so an UNTIL loop runs at least once unless the
        // counter boundary already fails.
        while ((null == _condition || 
                _condition.getConditionType() != com.ralnoro.analytics.ph.common.exp.StmDoCondition.Type.WHILE ||
                _condition.getBooleanValue(cxt)) && 
                (null == _increment || _increment.testBoundary(boundaryValues, cxt))) {

            boolean continueLoop = false;
            
            try {
                // The scope is popped in finally, so variables declared in the body are dropped
                // after every pass, even when a statement throws.
                cxt.getSymbolTable().pushScope(SymbolTable.ScopeType.LocalBlock);

                continueLoop = executeLoopBody(cxt);
                
                if (continueLoop) {
                    // body completed or hit a continue; go on with the loop
                }
                else {
                    break;
                }
            }
            finally {
                cxt.getSymbolTable().popScope();
            }

            // A single-pass block stops after one pass. A true UNTIL stops before the increment,
            // so the counter keeps the value of the last pass.
            if ((null == _condition && null == _increment) ||
                ((null != _condition) && (_condition.getConditionType() == com.ralnoro.analytics.ph.common.exp.StmDoCondition.Type.UNTIL) &&
                 _condition.getBooleanValue(cxt))) {
                break;
            } 
            if (null != _increment) {
                // For DO i = 1 TO 3 the body sees 1, 2 and 3. This step then sets i to 4, the
                // boundary test fails, and i stays 4.
                _increment.increment(boundaryValues, cxt);
            }
        }
    }
    
    /**
     * Returns false when a leave ends the loop. Otherwise it returns true, including when a
     * continue cut the pass short.
     */
    private boolean executeLoopBody(ParseTreeExecutionContext cxt) throws EvaluationException {
        /* execute each statement in the body */
        for (ExecutableTree curStm : _body.getChildren()) {
            // must be breakable
            try {
                curStm.execSelf(cxt);
            } 
            catch (LeaveEvaluationException ex) {
                if (!isLooping()) {
                    throw ex;
                }

                return false;
            }
            catch (ContinueEvaluationException ex) {
                if (!isLooping()) {
                    throw ex;
                }

                // Leaves only the statement loop, so the method returns true and the caller moves
                // on to the next pass.
                break; // skip the rest of the body
            }
        }
        
        return true;
    }
}
