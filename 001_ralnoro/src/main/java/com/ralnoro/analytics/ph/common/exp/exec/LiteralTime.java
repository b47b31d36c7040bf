/*
 * Evaluates a time-of-day literal stored as an hours, minutes, seconds triple and turns it into a
 * TimeValue counting seconds from 0:0:0. Range checks run at each evaluation, not at construction,
 * so an out-of-range literal builds without error and fails only when read.
 */
package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.exec.ex.ArgumentOutOfRangeEvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

public class LiteralTime extends ExecutableTree {
    private static final long serialVersionUID = 1L;

    public LiteralTime(AbstractTreeFactory factory, com.ralnoro.analytics.ph.common.exp.LiteralTime inVal) {
        super(factory, inVal);
        _val = inVal.getValue();
    }
    private final long[] _val;

    @Override
    protected TimeValue getTimeValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        return new TimeValue(computeAbsoluteSeconds(_val));
    }

    /**
     * Compute the seconds offset relative to time 0:0:0.
     * @param timeParts hours, minutes and seconds
     * @return The number of seconds offset from time 0:0:0
     */
    protected static long computeAbsoluteSeconds(long[] timeParts) throws ArgumentOutOfRangeEvaluationException {
        // Expects at least three elements in hours, minutes, seconds order; any further elements
        // are ignored.
        return computeAbsoluteSeconds(timeParts[0], timeParts[1], timeParts[2]);
    }

    public static long computeAbsoluteSeconds(long clientHours, long clientMinutes, long clientSeconds) throws ArgumentOutOfRangeEvaluationException {
        // Hours must be 0 to 23, and minutes and seconds 0 to 59. They are checked in that order,
        // so only the first bad part is reported.
        if ((0 > clientHours) || (23 < clientHours)) {
            throw new ArgumentOutOfRangeEvaluationException("", 1, Long.toString(clientHours), Long.toString(0), Long.toString(23));
        }
        if ((0 > clientMinutes) || (59 < clientMinutes)) {
            throw new ArgumentOutOfRangeEvaluationException("", 2, Long.toString(clientMinutes), Long.toString(0), Long.toString(59));
        }
        if ((0 > clientSeconds) || (59 < clientSeconds)) {
            throw new ArgumentOutOfRangeEvaluationException("", 2, Long.toString(clientSeconds), Long.toString(0), Long.toString(59));
        }
        // For example, 1:30:15 gives 3600 + 1800 + 15 = 5415 seconds.
        return (clientHours * 60*60) + (clientMinutes * 60) + clientSeconds;
    }
}
