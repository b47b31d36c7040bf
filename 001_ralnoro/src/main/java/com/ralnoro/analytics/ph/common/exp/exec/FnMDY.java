package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * An ExecutableTree implementation of the MDY(month, day, year) function call
 * of the DataSourceParser.
 * <p>
 * Represents the <i>DateFunctionBuiltinMDY</i> production in the parser.
 * 
 */
public class FnMDY extends FunctionCallBuiltin {
    private static final long serialVersionUID = 1L;

    public FnMDY(
            AbstractTreeFactory treeFactory,
            CompiledTree inVal) {
        super(treeFactory, inVal);
    }

    /**
     * Builds a date from month, day and year. Range checks run before the date is built, with the
     * argument index passed so that errors point at the right argument.
     */
    @Override
    protected Calendar getDateValue(ParseTreeExecutionContext cxt) throws EvaluationException {
        long month = getArg(1).getLongValue(cxt);
        long day = getArg(2).getLongValue(cxt);
        long year = getArg(3).getLongValue(cxt);
        
        // Do the range checks
        year = LiteralDate.rangeCheckYear((int) year, "mdy", 3);
        LiteralDate.rangeCheckMonth((int) month, "mdy", 1);
        LiteralDate.rangeCheckDay((int) day, (int) month, (int) year, "mdy", 2);
        
        // get the time zone to use
        TimeZone tz = null;
        ExecutableTree optionalArg = getOptionalArg(4);
        if (null != optionalArg) {
            // get the specified time zone
            String tzID = optionalArg.getStringValue(cxt);
            tz = LiteralDate.getTimeZone(tzID, getText(), 4);  // 4 because the 4th arg is an optional arg to the function
        } else {
            // get the client time zone used for the evaluation
            tz = LiteralDate.getClientTimeZone(cxt);
        }
        
        return DateTimeFunctions.mdy((int) month, (int) day, (int) year, tz);
    }
}
