package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.ex.DateTimeIntervalFormatException;
import com.ralnoro.analytics.ph.common.exp.ex.DateTimeRangeException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * An ExecutableTree implementation of the intck(interval, fromDate, toDate) function call
 * of the DataSourceParser.
 * <p>
 * Represents the <i>DateFunctionBuiltinINTCK</i> production in the parser.
 * 
 */
public class FnIntCK extends FunctionCallBuiltin {
    private static final long serialVersionUID = 1L;

    public FnIntCK(
            AbstractTreeFactory treeFactory,
            CompiledTree inVal) {
        super(treeFactory, inVal);
    }

    /**
     * Computes the number of interval boundaries between the second and third arguments. An
     * optional fourth argument names the time zone in which both dates are read.
     */
    @Override
    protected long getLongValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        String strInterval = getArg(1).getStringValue(cxt);
        Calendar lhsDate = getArg(2).getDateValue(cxt);
        Calendar rhsDate = getArg(3).getDateValue(cxt);
        
        TimeZone timeZone = null;
        ExecutableTree arg4 = getOptionalArg(4);
        if (null != arg4) {
            // get the specified time zone
            String timeZoneID = arg4.getStringValue(cxt);
            // The index 4 is passed so that a bad zone ID is reported against the fourth argument.
            timeZone = LiteralDate.getTimeZone(timeZoneID, getText(), 4);  // 4 because the 4th arg is an optional arg to the function
        }
        
        // Both dates are reduced to epoch milliseconds, so their own Calendar time zones are
        // dropped here. Only the optional zone affects the count.
        return getLongValue(strInterval, lhsDate.getTimeInMillis(), rhsDate.getTimeInMillis(), timeZone);
    }
    
    /**
     * Retrieves the long value based on the specified parameters.
     * 
     * @param interval The name of the interval to use in the computation.  This is a String with an interval name and a multiplier.
     * @param lhsMillis The milliseconds of the first date value used in the computation.
     * @param rhsMillis The milliseconds of the second date value used in the computation.
     * @param timeZone If non-null, this is the time zone to use when interpreting the date values.  If null, the values are interpreted
     *                 as GMT.
     * @return The computed long value.
     * @throws EvaluationException if an evaluation exception occurs.
     */
    protected static long getLongValue(String interval, long lhsMillis, long rhsMillis, TimeZone timeZone) throws EvaluationException {
        // if a time zone was specified,
        // shift the dates by the time zone's offset relative to GMT before calling DateTimeFunctions.intck
        if (null != timeZone) {
            // Each offset is taken at its own instant, so daylight-saving differences between the
            // two dates are kept.
            lhsMillis += timeZone.getOffset(lhsMillis);
            rhsMillis += timeZone.getOffset(rhsMillis);
        }
        
        long val;
        // Both interval-format and range failures are wrapped so callers only need to handle
        // EvaluationException.
        try {
            val = DateTimeFunctions.intck(interval, lhsMillis, rhsMillis);
        } catch (DateTimeIntervalFormatException ex1) {
            throw new EvaluationException(ex1);
        } catch (DateTimeRangeException ex2) {
            throw new EvaluationException(ex2);
        }

        return val;
    }
}
