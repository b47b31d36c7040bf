package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.SASDSParserConfig;
import com.ralnoro.analytics.ph.common.exp.ex.DateTimeIntervalFormatException;
import com.ralnoro.analytics.ph.common.exp.ex.DateTimeRangeException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * An ExecutableTree implementation of the INTNX(interval, fromDate, numIntervals) function call
 * of the DataSourceParser.
 * <p>
 * Represents the <i>DateFunctionBuiltinINTNX</i> production in the parser.
 * 
 */
public class FnIntNX extends FunctionCallBuiltin {
    private static final long serialVersionUID = 1L;

    public FnIntNX(
            AbstractTreeFactory treeFactory,
            CompiledTree inVal) {
        super(treeFactory, inVal);
    }

    /**
     * Advances the base date by the given number of intervals. The step is computed in GMT, and
     * the result is then re-expressed in a time zone when one is available.
     */
    @Override
    protected Calendar getDateValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        try { 
            String interval = getArg(1).getStringValue(cxt);
            Calendar baseDate = getArg(2).getDateValue(cxt);
            long nIntervals = getArg(3).getLongValue(cxt);
            
            // A null ID means no fourth argument was given, so the configured default zone is used
            // instead.
            String timeZoneID = null;
            ExecutableTree arg4 = getOptionalArg(4);
            if (null != arg4) {
                timeZoneID = arg4.getStringValue(cxt);
            }
            
            Calendar retValAtGMT = DateTimeFunctions.intnx(interval, baseDate, nIntervals);  // DateTimeFunctions.intnx always uses and returns a date-time value relative to GMT
            
            // get the time zone to use to 'adjust to'
            TimeZone timeZone = null;
            if (null == timeZoneID) {
                // When neither the argument nor the configuration gives a zone, the GMT result is
                // returned unchanged.
                timeZone = SASDSParserConfig.getINTNXDefaultTimeZone();  // may be null
            } else {
                timeZone = LiteralDate.getTimeZone(timeZoneID, getText(), 4);  // 4 because the 4th arg is an optional arg to the function
            }
            
            // if there is no time zone to adjust to, just return the value computed relative to GMT
            if (null == timeZone) {
                return retValAtGMT;
            }
            
            // adjust the computed date-time value from the GMT value to the same value specified in the specified time zone,
            long millisecondOffset = timeZone.getOffset(retValAtGMT.getTimeInMillis());
            // The offset is looked up at the GMT instant, not at the final instant, so near a
            // daylight-saving change the result can be off by the change.
            long finalMilliseconds = retValAtGMT.getTimeInMillis() - millisecondOffset;
            
            // create a Calendar set to the specified time zone and in the computed local date-time,
            Calendar retValAtTZ = Calendar.getInstance(timeZone);
            retValAtTZ.setTimeInMillis(finalMilliseconds);
            
            return retValAtTZ;
        } catch (DateTimeIntervalFormatException ex1) {
            throw new EvaluationException(ex1);
        } catch (DateTimeRangeException ex2) {
            throw new EvaluationException(ex2);
        }
    }
}
