package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.CompiledTree;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Built-in yrdif: the count of whole years between two dates, optionally computed in a given time
 * zone.
 */
public class FnYrDif extends FunctionCallBuiltin
{
    private static final long  serialVersionUID = 1L;


    // Constructor
    public FnYrDif(AbstractTreeFactory factory, CompiledTree inVal)
    {
        super(factory, inVal);
    }  // FnYrDif


    /**
     * Returns the integer number of whole years from argument 1 to argument 2.
     * 
     * @param  cxt               Used when evaluating rule arguments which are
     *                           (potentially) parse trees.
     * @return                   Returns the number of whole years; negative
     *                           if argument 2 precedes argument 1.
     * @throws EvaluationException  
     */
    @Override
    protected long getLongValue(ParseTreeExecutionContext cxt) throws EvaluationException
    {
        // Get the input values.
        Calendar lhsCal = getArg(1).getDateValue(cxt);
        Calendar rhsCal = getArg(2).getDateValue(cxt);

        // Determine if a time zone has been given for the calculation to use.
        TimeZone newTimeZone = null;
        // The time zone argument is evaluated before either calendar is touched, so an invalid
        // zone ID leaves both calendars unchanged.
        ExecutableTree arg3 = getOptionalArg(3);
        if (null != arg3)
        {
            String timeZoneID = arg3.getStringValue(cxt);
            newTimeZone = LiteralDate.getTimeZone(timeZoneID, getText(), 3);
        } // if

        // Calculate the number of years.  The try block allows the original
        // time zones to be restored, if one was given.
        TimeZone lhsTimeZone = null;
        TimeZone rhsTimeZone = null;
        int diff;
        try
        {
            // Update the time zone, if one has been given.
            if (null != newTimeZone)
            {
                // This changes the argument calendars themselves, so the finally block must
                // restore the previous zones even if the calculation throws.
                lhsTimeZone = FnDateUnary.resetTimeZone(newTimeZone, lhsCal);
                rhsTimeZone = FnDateUnary.resetTimeZone(newTimeZone, rhsCal);
            } // if

            //-- Determine the number of years between the two dates.
            // Remember some values.
            diff = (rhsCal.get(Calendar.YEAR) - lhsCal.get(Calendar.YEAR));
            // Example: from day 200 of 2020 to day 100 of 2023 gives 3 - 1 = 2; in the reverse
            // direction it gives -3 + 1 = -2.
            if (diff != 0)
            {
                // Only whole years count, so drop a partial final year
                // when the later date falls earlier in its year.
                int rhsDayInYr = rhsCal.get(Calendar.MONTH) * 32 + rhsCal.get(Calendar.DAY_OF_MONTH);
                int lhsDayInYr = lhsCal.get(Calendar.MONTH) * 32 + lhsCal.get(Calendar.DAY_OF_MONTH);
                if (diff > 0)
                {
                    if (rhsDayInYr < lhsDayInYr)
                        diff--;  // correct the result
                } // if
                else
                {
                    // Same correction for a negative difference.
                    if (lhsDayInYr < rhsDayInYr)
                        diff++;  // correct the result
                } // else
            } // if
        } // try
        finally
        {
            // Restore the time zone, if it was updated.
            if (null != newTimeZone)
            {
                // This restores the zones returned by resetTimeZone for each calendar.
                lhsCal.setTimeZone(lhsTimeZone);
                rhsCal.setTimeZone(rhsTimeZone);
            } // if
        } // finally

        return (diff);
    }  // getLongValue


}   // FnYrDif
