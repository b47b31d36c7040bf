/*
 * Drives the counter of an iterative DO loop. StmDo calls init once to evaluate start, stop and
 * step and assign start to the loop variable. It then calls testBoundary before each pass and
 * increment after it, passing back the PreloopValues from init. Stop and step are fixed at init,
 * but the current value is read from the loop variable each time.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class StmDoIncrement extends ExecutableTree {
    private static final long serialVersionUID = 1L;
    
    private LValue _idNode;
    private ExecutableTree _startValueNode;
    private ExecutableTree _stopValueNode;
    private ExecutableTree _incrementNode;
    
    public StmDoIncrement(AbstractTreeFactory factory, com.ralnoro.analytics.ph.common.exp.StmDoIncrement inVal) {
        super(inVal);
        
        _idNode = (LValue) factory.createClass( inVal.get_idNode() );
        _startValueNode = (ExecutableTree) factory.createClass( inVal.get_startValueNode() );
        _stopValueNode = (ExecutableTree) factory.createClass( inVal.get_stopValueNode() );
        _incrementNode = (ExecutableTree) factory.createClass( inVal.get_incrementNode() );
    }
    
    @Override
    public Object execSelf(ParseTreeExecutionContext cxt) throws EvaluationException {
        // Not run as a statement. StmDo calls init, testBoundary and increment directly.
        throw new UnsupportedOperationException();
    }

    /**
     * Values evaluated once before the loop starts.
     */
    public static class PreloopValues {
        private final long _start;
        private final long _stop;
        private final long _increment;
        
        PreloopValues(long start, long stop, long increment) {
            _start = start;
            _stop = stop;
            _increment = increment;
        }
    }
    
    public PreloopValues init(ParseTreeExecutionContext cxt) throws EvaluationException {
        long start = _startValueNode.getLongValue(cxt);
        long stop = _stopValueNode.getLongValue(cxt);
        // Without a step node the step defaults to 1.
        long increment = (null == _incrementNode) ? 1 : _incrementNode.getLongValue(cxt);
        
        // A zero step would never move toward the stop value, so it is rejected before the
        // variable is assigned.
        if (increment == 0) {
            throw new RDMAssertionException("Iterative Do increment value may not be 0.");
        }
        
        LValue lhs = _idNode;
        lhs.setValue(cxt, new Long(start));
        
        return new PreloopValues(start, stop, increment);
    }
    
    /**
     * The direction follows the sign of the step. With start 1, step 2 and stop 5, the values 1, 3
     * and 5 pass and 7 fails. With step -1 and stop 0, the value 0 passes and -1 fails.
     */
    public boolean testBoundary(PreloopValues boundaryValues, ParseTreeExecutionContext cxt) throws EvaluationException {
        long currentValue = _idNode.getLongValue(cxt);
        
        if (boundaryValues._increment > 0) {
            return currentValue <= boundaryValues._stop;
        }
        else {
            return currentValue >= boundaryValues._stop;
        }
    }
    
    public void increment(PreloopValues boundaryValues, ParseTreeExecutionContext cxt) throws EvaluationException {
        // Adds the step to the variable's current value, so assignments to it in the body carry
        // over.
        long newValue = _idNode.getLongValue(cxt) + boundaryValues._increment;
        
        LValue lhs = _idNode;
        lhs.setValue(cxt, new Long(newValue));
    }
}
