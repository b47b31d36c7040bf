package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

/**
 * An ExecutableTree implementation of the HMS(hour, minute, second) function call
 * of the DataSourceParser.
 * <p>
 * Represents the <i>DateFunctionBuiltinHMS</i> production in the parser.
 * 
 */
public class FnHMS extends FunctionCallBuiltin {
    private static final long serialVersionUID = 1L;

    public FnHMS(
            AbstractTreeFactory treeFactory,
            CompiledTree inVal) {
        super(treeFactory, inVal);
    }

    /**
     * Builds a time of day from hour, minute and second arguments. The three parts go to
     * LiteralTime.computeAbsoluteSeconds in that order, so index 0 must be hours and index 2
     * seconds.
     */
    @Override
    protected TimeValue getTimeValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        long[] timeParts = new long[3];
        
        // get the time parts args
        timeParts[0] = getArg(1).getLongValue(cxt);
        timeParts[1] = getArg(2).getLongValue(cxt);
        timeParts[2] = getArg(3).getLongValue(cxt);
        
        // convert the time parts to seconds
        long timeVal = LiteralTime.computeAbsoluteSeconds(timeParts);
        
        // The value is a count of seconds, not a Calendar, so no time zone applies to it.
        return new TimeValue(timeVal);
    }
}
