package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.ArgumentOutOfRangeEvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Built-in yyq: builds the date for a year and quarter, with an optional time zone as argument 3
 * that defaults to the client's zone.
 */
public class FnYYQ extends FunctionCallBuiltin
{
    private static final long  serialVersionUID = 1L;


    // Constructor
    public FnYYQ(AbstractTreeFactory factory, CompiledTree inVal)
    {
      super(factory, inVal);
    } // FnYYQ


    /**
     * Execute the built-in function yyq.
     */
    @Override
    protected Calendar getDateValue(ParseTreeExecutionContext cxt) throws EvaluationException
    {
        // Get the two arguments.
        long year       = getArg(1).getLongValue(cxt);
        // The year is adjusted and range-checked before the quarter is, so a bad year is reported
        // first.
        long quarter    = getArg(2).getLongValue(cxt);

        //-- Range check the arguments to ensure they are valid.
        // Year.
        year = LiteralDate.rangeCheckYear((int)year, "yyq", 1);

        // Quarter.
        if ((quarter < 1) || (quarter > 4))
            throw new ArgumentOutOfRangeEvaluationException("yyq", 2, Long.toString(quarter), Long.toString((1)), Long.toString(4));

        // Get the time zone.
        TimeZone tz;
        // Checking only for the presence of argument 3 keeps it unevaluated when it is absent.
        if (null != getOptionalArg(3))
            tz = LiteralDate.getTimeZone(getArg(3).getStringValue(cxt), getText(), 3);
        else
            tz = LiteralDate.getClientTimeZone(cxt);

        // Create the date.
        return (DateTimeFunctions.yyq((int)year, (int)quarter, tz));
    }  // getDateValue


} // FnYYQ
