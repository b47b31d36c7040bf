package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.common.exp.AbstractTreeFactory;
import com.ralnoro.analytics.ph.common.exp.exec.ex.ArgumentOutOfRangeEvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.EvaluationException;
import com.ralnoro.analytics.ph.common.exp.exec.ex.TimeZoneIDInvalidEvaluationException;
import com.ralnoro.analytics.ph.common.util.TimeUtilities;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A date literal.  Date literals are created during compilation; when one is
 * assigned, it is re-created in the client's time zone (see
 * execForAssignment), so that the written date and time fields are preserved.
 */
public class LiteralDate extends ExecutableTree
{
    private static final long   serialVersionUID = 1L;

    /**
     * The calendar fixed at construction; getDateValue returns this same instance each time.
     */
    private Calendar            _val;


    public LiteralDate(AbstractTreeFactory factory, com.ralnoro.analytics.ph.common.exp.LiteralDate inVal)
    {
        super(factory, inVal);

        _val = inVal.getValue();
    }  // LiteralDate


    @Override
    protected Calendar getDateValue(ParseTreeExecutionContext cxt) throws EvaluationException
    {
        return (_val);
    }  // getDateValue


    /**
     * When assigning literal data to 'date' type, we must use the time zone
     * of the client.
     * @param cxt
     * @return The literal date value, re-created using the client's
     *         time zone.
     * @throws TimeZoneIDInvalidEvaluationException 
     */
    protected Calendar execForAssignment(ParseTreeExecutionContext cxt) throws TimeZoneIDInvalidEvaluationException
    {
        // Re-create the literal date with the client's time zone instead of
        // the time zone internal to this literal.
        TimeZone tz = getClientTimeZone(cxt);
        // Only the fields from year down to second are carried into the new calendar; milliseconds
        // and the literal's own zone are dropped.
        return (com.ralnoro.analytics.ph.common.exp.LiteralDate.createCalendar(_val.get(Calendar.YEAR),
                                                                           _val.get(Calendar.MONTH),
                                                                           _val.get(Calendar.DAY_OF_MONTH),
                                                                           _val.get(Calendar.HOUR_OF_DAY),
                                                                           _val.get(Calendar.MINUTE),
                                                                           _val.get(Calendar.SECOND), tz));
    }  // execForAssignment

    
    /**
     * Utility method for finding a time zone, given a time zone ID.  An
     * exception is thrown if the time zone is not found.
     * 
     * @param  tzID     The Time Zone ID to be located.
     * @param  fnName   Name of the user's function where this is being called,
     *                  for context when displaying help on an evaluation error.
     * @param  argPosition  The parameter position, for reporting errors.
     * @return The time zone.
     * @throws TimeZoneIDInvalidEvaluationException  The time zone is not valid.
     */
    protected static TimeZone getTimeZone(String tzID, String fnName, int argPosition)
    {
        // A null result from findTimeZone means an unknown ID, which is reported against the given
        // function and argument position.
        TimeZone tz = com.ralnoro.analytics.ph.common.exp.LiteralDate.findTimeZone(tzID);
        if (null == tz)
            throw new TimeZoneIDInvalidEvaluationException(fnName, argPosition, tzID);

        // That's it!
        return (tz);
    } // getTimeZone

    
   /**
    * Return the time zone that the client asked for.
    * @param  cxt  The context holding the event structure, which we use to
    *               access the time zone.
    * @return      A time zone.
    */
   protected static TimeZone getClientTimeZone(ParseTreeExecutionContext cxt)
   {
       return (cxt.getEventInfo().getClientTimeZone());
   } // getClientTimeZone


   /**
    * Check that the value of the year falls within an acceptable range.
    * 
    * @param  year      Year to be normalized and range-checked.
    * @param  fnName    Function name seeing the RTE.
    * @param  argNumber Which argument is being processed.
    * @return           The value from year, adjusted per the function
    *                   {@link DateTimeFunctions#adjustYear(int)}
    * @throws ArgumentOutOfRangeEvaluationException  Thrown if value range exceeds specified min/max limits.
    */
   protected static int rangeCheckYear(int year, String fnName, int argNumber) throws ArgumentOutOfRangeEvaluationException
   {
       // Bounds are applied after adjustYear, so the value in an error message is the adjusted
       // year, not the one the caller wrote.
       final int  YEAR_MIN    = 1900;
       final int  YEAR_MAX    = 9900;

       // Check range.
       year  = DateTimeFunctions.adjustYear(year);
       if ((year < YEAR_MIN) || (year > YEAR_MAX))
           throw new ArgumentOutOfRangeEvaluationException(fnName, argNumber,
                                                           Long.toString(year),
                                                           Long.toString(YEAR_MIN),
                                                           Long.toString(YEAR_MAX));
       // Return the adjusted year.
       return (year);
    } // rangeCheckYear


    /**
     * Check that the value of the month falls within an acceptable range.
     * 
     * @param  month     Month to be range-checked.
     * @param  fnName    Function name seeing the RTE.
     * @param  argNumber Which argument is being processed.
     * @throws ArgumentOutOfRangeEvaluationException  Thrown if value range exceeds specified min/max limits.
     */
    protected static void rangeCheckMonth(int month, String fnName, int argNumber) throws ArgumentOutOfRangeEvaluationException
    {
        final int MONTH_MIN = 1;
        final int MONTH_MAX = 12;

        if ((month < MONTH_MIN) || (month > MONTH_MAX))
            throw new ArgumentOutOfRangeEvaluationException(fnName, argNumber,
                                                            Long.toString(month),
                                                            Long.toString(MONTH_MIN),
                                                            Long.toString(MONTH_MAX));
    } // rangeCheckMonth


    /**
     * Check that the value of the day falls within an acceptable range.  The
     * evaluation of DAY_MAX is a bit convoluted because the day must always
     * fall within the range of the days for that month.
     * @param  day       Day to be range-checked.
     * @param  month     Month of the year, which is needed to determine
     *                   the day.
     * @param  year      Year to (possibly) help determine the range.
     * @param  fnName    Function name seeing the RTE.
     * @param  argNumber Which argument is being processed.
     * @throws ArgumentOutOfRangeEvaluationException   Thrown if value range exceeds specified min/max limits.
     */
    protected static void rangeCheckDay(int day, int month, int year, String fnName,
                                        int argNumber)
    throws ArgumentOutOfRangeEvaluationException
    {
        // month must already be 1 to 12, as checked by rangeCheckMonth; otherwise the array index
        // throws.
        final int DAY_MIN    = 1;

        // Determine the maximum number of days per each month.
        final int[] daysPerMonth = { 31,  // January
                                     28,  // February
                                     31,  // March
                                     30,  // April
                                     31,  // May
                                     30,  // June
                                     31,  // July
                                     31,  // August
                                     30,  // September
                                     31,  // October
                                     30,  // November
                                     31   // December
                                   };
        // Only February gains a day in a leap year.
        final int DAY_MAX = daysPerMonth[month - 1] + ((month == 2 && TimeUtilities.isLeapYear(year)) ? 1 : 0);

        // Example: day 29 in month 2 passes only when TimeUtilities.isLeapYear(year) is true;
        // otherwise the maximum is 28.
        if ((day < DAY_MIN) || (day > DAY_MAX))
            throw new ArgumentOutOfRangeEvaluationException(fnName, argNumber,
                                                            Long.toString(day),
                                                            Long.toString(DAY_MIN),
                                                            Long.toString(DAY_MAX));
    } // rangeCheckDay


}  // LiteralDate
