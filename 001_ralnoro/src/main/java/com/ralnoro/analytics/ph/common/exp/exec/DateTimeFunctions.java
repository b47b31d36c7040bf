package com.ralnoro.analytics.ph.common.exp.exec;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.DateTimeInterval;
import com.ralnoro.analytics.ph.common.exp.DateTimeIntervalType;
import com.ralnoro.analytics.ph.common.exp.ex.DateTimeIntervalFormatException;
import com.ralnoro.analytics.ph.common.exp.ex.DateTimeRangeException;
import com.ralnoro.analytics.ph.common.util.SASDateTime;
import com.ralnoro.analytics.ph.common.util.TimeUnit;
import com.ralnoro.analytics.ph.common.util.TimeUtilities;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * date/time utility functions
 */
public class DateTimeFunctions {

    private static final long MACLONG = 0x7fffffff;

    private static final long LMAX_DATE_IN_DAYS = 6589335;

    private static final int YEARBASE = 1960;
    private static final int YEAR_CUTOFF = 1920;


    protected static Calendar intnx(String strInterval, Calendar javaDate, long nIntervals)
            throws DateTimeRangeException, DateTimeIntervalFormatException
    {
        SASDateTime sasDT = addIntervalsToDate(strInterval, new SASDateTime(javaDate), nIntervals);
        return sasDT.calendarValue();
    }

    protected static long intck(String strInterval, long lhsMillis, long rhsMillis)
            throws DateTimeRangeException, DateTimeIntervalFormatException
    {
        return dateDifferenceInIntervals(strInterval, new SASDateTime(lhsMillis), new SASDateTime(rhsMillis));
    }

    protected static String intfmt(String strInterval, boolean wider) throws DateTimeIntervalFormatException {
        DateTimeInterval interval = new DateTimeInterval(strInterval);
        String fname = null;

        // An offset of 1 marks the natural start of a period, so only offsets above 1 choose the
        // month-level formats.
        final boolean usingOffset = (interval.get_offsetFromStart() > 1);
        final boolean timeUnitIsDays = (interval.get_timeUnits() == TimeUnit.DAYS);
        if (interval.get_timeUnits() == TimeUnit.OBS || interval.get_timeUnits() == TimeUnit.UNDEFINED) {
            fname = "BEST12";
        } else if (interval.get_type() == DateTimeIntervalType.YEAR) {
            if (usingOffset) {
                if (wider) {
                    fname = (timeUnitIsDays) ? "MONYY7" : "DTMONYY7";
                } else {
                    fname = (timeUnitIsDays) ? "MONYY5" : "DTMONYY5";
                }
            } else {
                if (wider) {
                    fname = (timeUnitIsDays) ? "YEAR4" : "DTYEAR4";
                } else {
                    fname = (timeUnitIsDays) ? "YEAR2" : "DTYEAR2";
                }
            }
        } else if (interval.get_type() == DateTimeIntervalType.SEMIYEAR) {
            if (wider) {
                fname = (timeUnitIsDays) ? "MONYY7" : "DTMONYY7";
            } else {
                fname = (timeUnitIsDays) ? "MONYY5" : "DTMONYY5";
            }
        } else if (interval.get_type() == DateTimeIntervalType.QTR) {
            if (usingOffset) {
                if (wider) {
                    fname = (timeUnitIsDays) ? "MONYY7" : "DTMONYY7";
                } else {
                    fname = (timeUnitIsDays) ? "MONYY5" : "DTMONYY5";
                }
            } else {
                if (wider) {
                    fname = (timeUnitIsDays) ? "YYQC6" : "DTYYQC6";
                } else {
                    fname = (timeUnitIsDays) ? "YYQC4" : "DTYYQC4";
                }
            }
        } else if (interval.get_type() == DateTimeIntervalType.MONTH) {
            if (wider) {
                fname = (timeUnitIsDays) ? "MONYY7" : "DTMONYY7";
            } else {
                fname = (timeUnitIsDays) ? "MONYY5" : "DTMONYY5";
            }
        } else if (interval.get_type() == DateTimeIntervalType.SEMIMON || interval.get_type() == DateTimeIntervalType.TENDAY) {
            if (wider) {
                fname = (timeUnitIsDays) ? "DATE9" : "DTDATE9";
            } else {
                fname = (timeUnitIsDays) ? "DATE7" : "DTDATE7";
            }
        } else if (interval.get_type() == DateTimeIntervalType.WEEK) {
            if (wider) {
                fname = (timeUnitIsDays) ? "WEEKDATX17" : "DTWKDATX17";
            } else {
                fname = (timeUnitIsDays) ? "WEEKDATX15" : "DTWKDATX15";
            }
        } else if (interval.get_type() == DateTimeIntervalType.WEEKDAY || interval.get_type() == DateTimeIntervalType.DAY) {
            if (wider) {
                fname = (timeUnitIsDays) ? "DATE9" : "DTDATE9";
            } else {
                fname = (timeUnitIsDays) ? "DATE7" : "DTDATE7";
            }
        } else {
            if (interval.get_type() == DateTimeIntervalType.HOUR) {
                fname = (usingOffset) ? "DATETIME13" : "DATETIME10";
            } else if (interval.get_type() == DateTimeIntervalType.MINUTE) {
                fname = (usingOffset) ? "DATETIME16" : "DATETIME13";
            } else if (interval.get_type() == DateTimeIntervalType.SECOND) {
                fname = "DATETIME16";
            } else {
                if (wider) {
                    fname = (timeUnitIsDays) ? "DATE9" : "DATETIME16";
                } else {
                    fname = (timeUnitIsDays) ? "DATE7" : "DATETIME16";
                }
            }
        }
        return fname;
    }

    /**
     * creates a Date based on YYQ( yy ,  qq )
     *
     * @param    year    quarter's year
     * @param    quarter quarter depicted [1..4]
     * @param   tz      time zone
     */
    protected static Calendar yyq(int year, int quarter, TimeZone tz) {
        // Quarter 1 maps to January, 2 to April, 3 to July and 4 to October.
        int month = (quarter - 1) * 3;
        return mdy(month + 1, 1, year, tz);
    }


    /**
     * Creates a Date based on mdy. Initializes a calendar using a month, day, and year.
     * 
     * @param month represented as a number starting from [1]
     * @param day day represented as a number starting from [1]
     * @param year if less than 100, it is expanded to a full year by {@link #adjustYear(int)}
     * @param tz time zone */
    public static Calendar mdy(int month, int day, int year, TimeZone tz) {
        Calendar myCal = TimeUtilities.getCurrentTime(tz);
        // Clears every field, including the time of day, so the result is midnight at the start of
        // the given date in tz.
        myCal.clear();

        // Converts two-digit year to full year.
        year = adjustYear(year);
        myCal.set(year, month - 1, day);

        // Make sure the time has been updated
        myCal.getTimeInMillis();
        return myCal;
    }

    /**
     * Returns the relevant year based on what the input year value is.
     * Two-digit years 20..99 map to the 1900s, 0..19 map to the 2000s.
     * 
     * @param year input year that is inputed by the user
     * @return true year of type int
     */
    public static int adjustYear(int year) {
        // Only values 0..99 are treated as two-digit years. Negative values and years of 100 or
        // more pass through unchanged.
        if (year >= 0 && year < 100) {
            int highAdjust = 1900;
            int lowAdjust = highAdjust + 100;

            int yearHighMin = 20;
            int yearHighMax = 99;

            if (year >= yearHighMin && year <= yearHighMax) {
                year += highAdjust;
            } else {
                year += lowAdjust;
            }
        }
        return year;
    }

    /**
     * Add intervalCount to sasDT going in the direction described by the interval specified in strInterval. Alignment
     * and other details as specified by the strInterval. Throws DateTimeRangeException if the resulting date is outside
     * the allowed range for interval.
     */
    public static SASDateTime addIntervalsToDate(String strInterval, SASDateTime sasDT, long intervalCount)
            throws DateTimeRangeException, DateTimeIntervalFormatException
    {
        DateTimeInterval interval = new DateTimeInterval(strInterval);
        return (interval.get_type().isTime()) ?
                addTimeBasedIntervalsToDate(interval, sasDT, intervalCount) :
                addDateBasedIntervalsToDate(interval, sasDT, intervalCount);
    }

    /**
     * Return how many strInterval's are between the two provided date/times/datetimes.
     */
    public static long dateDifferenceInIntervals(String strInterval, SASDateTime sasDT1, SASDateTime sasDT2)
            throws DateTimeIntervalFormatException
    {
        DateTimeInterval interval = new DateTimeInterval(strInterval);
        return (interval.get_type().isTime()) ?
                dateDifferenceInTimeBasedIntervals(interval, sasDT1, sasDT2) :
                dateDifferenceInDateBasedIntervals(interval, sasDT1, sasDT2);
    }

    /*
     * add intervalCount to sasDT according to the recipe in interval
     * i.e., do the addition from the front or back of the SASDateTime and alter by multiple each tick taking
     * offsetFromStart into account
     */
    private static SASDateTime addDateBasedIntervalsToDate(DateTimeInterval interval, SASDateTime sasDT,
            long intervalCount) throws DateTimeRangeException
    {
        int multiple = interval.get_multiple();
        if (multiple < 1) {
            multiple = 1; // interval.get_multiple() returns 0 if not set but we want 1
        }
        long offsetFromStart = interval.get_offsetFromStart();

        if (interval.get_type().isYearBase()) {
            return addYearBasedIntervalsToDate(interval.get_type(), sasDT, intervalCount, multiple, offsetFromStart);
        }
        else if (interval.get_type() == DateTimeIntervalType.WEEKDAY) {
            return addWeekdayBasedIntervalsToDate(interval, sasDT, intervalCount, multiple, offsetFromStart);
        }
        else {
            return addDayBasedIntervalsToDate(interval, sasDT, intervalCount, multiple, offsetFromStart);
        }
    }

    /*
     * Date and Date/Time intervals are dealt with differently. Time based intervals always deal with seconds.
     */
    private static SASDateTime addTimeBasedIntervalsToDate(DateTimeInterval interval, SASDateTime sasDT, long intervalCount) throws DateTimeRangeException {
        long nSeconds = sasDT.getSeconds(); // number of seconds from 1960
        if (interval.get_timeUnits() != TimeUnit.SECONDS)
            throw new RDMAssertionException("DateTime interval time unit must be SECONDS");
        long multiple = interval.get_multiple();
        if (multiple < 1) {
            multiple = 1; // interval.get_multiple() returns 0 if not set but we want 1
        }
        long offsetFromStart = interval.get_offsetFromStart();

        long normalizerToSeconds = 1;
        if (interval.get_type() == DateTimeIntervalType.HOUR)
            normalizerToSeconds = 3600;
        else if (interval.get_type() == DateTimeIntervalType.MINUTE)
            normalizerToSeconds = 60;
        else if (interval.get_type() != DateTimeIntervalType.SECOND)
            throw new RDMAssertionException("DateTime interval type must be HOUR, MINUTE or SECOND");

        // From here on, multiple is the interval width in seconds, not a count of units.
        multiple *= normalizerToSeconds;
        // A nonzero offset means the interval starts offsetFromStart units into a period. It
        // becomes the distance from that start to the next period boundary, in seconds. Example:
        // HOUR2.2 gives 7200 - 3600*2 = 0.
        if (offsetFromStart != 0)
            offsetFromStart = multiple - normalizerToSeconds * offsetFromStart;

        // Floor-divide by the interval width in seconds, then step intervalCount widths and shift
        // back, so the result lands on an interval boundary. Example: HOUR with multiple 2 and no
        // offset gives width 7200; 10000 seconds plus one interval gives (1+1)*7200 = 14400.
        nSeconds = ldiv(nSeconds + offsetFromStart, multiple); // get the current interval
        nSeconds = (nSeconds + intervalCount) * multiple - offsetFromStart;
        return new SASDateTime(nSeconds, TimeUnit.SECONDS);
    }

    private static long dateDifferenceInDateBasedIntervals(DateTimeInterval interval, SASDateTime sasDT1, SASDateTime sasDT2) {
        if ((interval.get_timeUnits() != TimeUnit.SECONDS) && (interval.get_timeUnits() != TimeUnit.DAYS))
            throw new RDMAssertionException("DateTime interval time unit must be SECONDS or DAYS");
        int multiple = interval.get_multiple();
        if (multiple < 1) {
            multiple = 1; // interval.get_multiple() returns 0 if not set but we want 1
        }
        long offsetFromStart = interval.get_offsetFromStart();

        if (interval.get_type().isYearBase()) {
            return dateDifferenceInYearBasedIntervals(interval.get_type(), sasDT1, sasDT2, multiple, offsetFromStart);
        }
        else if (interval.get_type() == DateTimeIntervalType.WEEKDAY) {
            return dateDifferenceInWeekdayBasedIntervals(interval, sasDT1, sasDT2, multiple, offsetFromStart);
        }
        else {
            return dateDifferenceInDayBasedIntervals(interval, sasDT1, sasDT2, multiple, offsetFromStart);
        }
    }

    private static long dateDifferenceInTimeBasedIntervals(DateTimeInterval interval, SASDateTime sasDT1, SASDateTime sasDT2) {
        long nSeconds1 = sasDT1.getSeconds(); // number of seconds from 1960
        long nSeconds2 = sasDT2.getSeconds(); // number of seconds from 1960
        if (interval.get_timeUnits() != TimeUnit.SECONDS)
            throw new RDMAssertionException("DateTime interval time unit must be SECONDS");

        int multiple = interval.get_multiple();
        if (multiple < 1) {
            multiple = 1; // interval.get_multiple() returns 0 if not set but we want 1
        }
        long offsetFromStart = interval.get_offsetFromStart();

        int normalizerToSeconds = 1;
        if (interval.get_type() == DateTimeIntervalType.HOUR) {
            normalizerToSeconds = 3600;
            multiple *= normalizerToSeconds;
        } else if (interval.get_type() == DateTimeIntervalType.MINUTE) {
            normalizerToSeconds = 60;
            multiple *= normalizerToSeconds;
        } else if (interval.get_type() != DateTimeIntervalType.SECOND)
            throw new RDMAssertionException("DateTime interval type must be HOUR, MINUTE or SECOND");

        // With a width of one second, the count is just the raw difference in seconds, so no
        // alignment is needed.
        if (multiple == 1) {
            return nSeconds2 - nSeconds1;
        }

        if (offsetFromStart != 0)
            offsetFromStart = multiple - normalizerToSeconds * offsetFromStart;

        // Floor division keeps the interval alignment correct also for negative shifted seconds,
        // that is, before 1960.
        nSeconds2 = ldiv(nSeconds2 + offsetFromStart, multiple); // get the later date's interval containing the specified date
        nSeconds1 = ldiv(nSeconds1 + offsetFromStart, multiple); // get the earlier date's interval containing the specified date

        return nSeconds2 - nSeconds1; // the difference in intervals
    }

    private static SASDateTime addYearBasedIntervalsToDate(DateTimeIntervalType iType, SASDateTime sasDT, long intervalCount, int multiple, long offsetFromStart)
            throws DateTimeRangeException
    {
        // convert the date in sasDT to m d y
        int[] mdy = sasDT.toMDY();
        int m = mdy[0];
        int d = mdy[1];
        int y = mdy[2];
        y -= YEARBASE;
        m--;
        // y is "years since 1960" while m is months [0..11]

        /*
         * turn the date into "units" = number of months or subdivisions of months since 1960. We're
         * tracking months since other periodicities can easily be derived from that.
         */

        long monthlyOrSubMonthlyPeriodsFromYearbase = 12*y + m;
        long endOfRangeMonth = 31; // longest period in days
        long yearlyPeriodsPerYear = 12; //12 months in a year
        if (iType == DateTimeIntervalType.TENDAY) {
            yearlyPeriodsPerYear = 36; // 3 ten-day periods in a month *12 months
            endOfRangeMonth = 11;
            // Counts ten-day periods since 1960. Days 1-10 are period 0, days 11-20 period 1, and
            // days 21 to the end of the month period 2. So day 31 still falls in the third period,
            // because there are only three periods per month.
            monthlyOrSubMonthlyPeriodsFromYearbase = yearlyPeriodsPerYear*y + 3*m + ((d>20)?1:0) + ((d>10)?1:0);
        }
        else if (iType == DateTimeIntervalType.SEMIMON) {
            yearlyPeriodsPerYear = 24; // 2 semi-month periods in a month *12 months
            endOfRangeMonth = 16;
            // Days 1-15 are the first half-month and 16 onward are the second, so each month holds
            // two periods.
            monthlyOrSubMonthlyPeriodsFromYearbase = yearlyPeriodsPerYear*y + 2*m + ((d>15)?1:0);
        } else {
            if (iType == DateTimeIntervalType.MONTH) {
                //leave as is
            } else if (iType == DateTimeIntervalType.QTR) {
                // QTR, SEMIYEAR and YEAR are counted in months with a larger width. Example: QTR
                // with multiple 1 steps 3 months at a time.
                multiple = 3 * multiple;
            } else if (iType == DateTimeIntervalType.SEMIYEAR) {
                multiple = 6 * multiple;
            } else if (iType == DateTimeIntervalType.YEAR) {
                multiple = 12 * multiple;
            } else {
                throw new RDMAssertionException("DateTime interval type not recognized");
            }
        }

		/*
		 * Reject interval counts whose span would leave the supported date range.
		 * 
		 * Note to implementor: when performing ldiv() operations, the intermediate value may be greater than
		 * the integer limit, so be careful if you're looking through this code. 
		 */
		if (intervalCount != 0 && 2140894312L/Math.abs(intervalCount) < multiple*endOfRangeMonth)
			throw new DateTimeRangeException();
		
        if (offsetFromStart != 0) {
            offsetFromStart = multiple - offsetFromStart;
        }

        //convert to number of multipled months
        long x = (ldiv(monthlyOrSubMonthlyPeriodsFromYearbase + offsetFromStart, multiple) + intervalCount) * multiple
                - offsetFromStart;

        // reverse the break down of year, month and days.

        y = (int) ldiv(x, yearlyPeriodsPerYear) + YEARBASE;

        if (iType == DateTimeIntervalType.TENDAY) {
            // Within a year, x mod 36 gives the ten-day slot. Dividing by 3 gives the month, and
            // the remainder picks day 1, 11 or 21. Example: x = 40 is 1961, slot 4, so February
            // 11.
            m = (int) ldiv(lmod(x, 36), 3) + 1; //(0..11)+1
            d = (int) lmod(x, 3); //(0, 1, 2)
            d = ((d == 0) ? 1 : (d == 1) ? 11 : 21);
        } else if (iType == DateTimeIntervalType.SEMIMON) {
            m = (int) ldiv(lmod(x, 24), 2) + 1;
            d = (lmod(x, 2) == 0) ? 1 : 16;
        } else {
            m = (int) lmod(x, 12) + 1;
            d = 1;
        }

        // then we reverse what we did at the beginning of this method.

        return new SASDateTime(m, d, y);
    }

    private static long dateDifferenceInYearBasedIntervals(DateTimeIntervalType iType, SASDateTime sasDT1, SASDateTime sasDT2, int multiple, long offsetFromStart) {
        // convert the date in sasDT to m d y
        int[] mdy = sasDT1.toMDY();
        int m1 = mdy[0];
        int d1 = mdy[1];
        int y1 = mdy[2];
        mdy = sasDT2.toMDY();
        int m2 = mdy[0];
        int d2 = mdy[1];
        int y2 = mdy[2];
        y1 -= YEARBASE;
        y2 -= YEARBASE;
        m1--;
        m2--;
        // y is "years since 1960" while m is months [0..11]

        /*
         * turn the date into "units" = number of months or subdivisions of months since 1960. We're
         * tracking months since other periodicities can easily be derived from that.
         */
        long x1 = 12 * y1 + m1;
        long x2 = 12 * y2 + m2;

        if (iType == DateTimeIntervalType.TENDAY) {
            //convert to number of ten-day subdivisions
            x2 = 3 * x2 + ((d2 > 10) ? 1 : 0) + ((d2 > 20) ? 1 : 0);
            x1 = 3 * x1 + ((d1 > 10) ? 1 : 0) + ((d1 > 20) ? 1 : 0);
        } else if (iType == DateTimeIntervalType.SEMIMON) {
            //convert to number of semi-month subdivisions
            x2 = 2 * x2 + ((d2 > 15) ? 1 : 0);
            x1 = 2 * x1 + ((d1 > 15) ? 1 : 0);
        } else if (iType == DateTimeIntervalType.MONTH) {
            //leave as is
        } else if (iType == DateTimeIntervalType.QTR) {
            multiple = 3 * multiple;
        } else if (iType == DateTimeIntervalType.SEMIYEAR) {
            multiple = 6 * multiple;
        } else if (iType == DateTimeIntervalType.YEAR) {
            multiple = 12 * multiple;
        } else {
            throw new RDMAssertionException("DateTime interval type not recognized");
        }

        // A plain monthly or sub-monthly count needs no alignment. For QTR, SEMIYEAR and YEAR the
        // width is at least 3 by this point, so they never take this shortcut.
        if (multiple == 1) {
            return x2 - x1;
        }

        if (offsetFromStart != 0) {
            offsetFromStart = multiple - offsetFromStart;
        }
        x2 = ldiv(x2 + offsetFromStart, multiple);
        x1 = ldiv(x1 + offsetFromStart, multiple);

        return x2 - x1; // the difference in intervals
    }

    private static SASDateTime addDayBasedIntervalsToDate(DateTimeInterval interval, SASDateTime sasDT, long intervalCount, int multiple, long offsetFromStart) throws DateTimeRangeException {
        long nDays = sasDT.getDays();
        if (interval.get_type() == DateTimeIntervalType.WEEK) {
            // WEEK is 7-day blocks. Subtracting 5 shifts the boundary, because day 0 in this day
            // count is a Friday (see dow below), so the blocks line up with a fixed weekday rather
            // than Friday.
            multiple *= 7;
            offsetFromStart -= 5;
        }
        if (multiple == 1) {
            return new SASDateTime(nDays + intervalCount, TimeUnit.DAYS);
        }

        if (offsetFromStart != 0) {
            offsetFromStart = multiple - offsetFromStart;
        }
        return new SASDateTime((ldiv(nDays + offsetFromStart, multiple) + intervalCount) * multiple - offsetFromStart, TimeUnit.DAYS);
    }

    private static long dateDifferenceInDayBasedIntervals(DateTimeInterval interval, SASDateTime sasDT1, SASDateTime sasDT2, int multiple, long offsetFromStart) {
        long nDays1 = sasDT1.getDays();
        long nDays2 = sasDT2.getDays();
        if (interval.get_type() == DateTimeIntervalType.WEEK) {
            multiple *= 7;
            offsetFromStart -= 5;
        }
        if (multiple == 1) {
            return nDays2 - nDays1;
        }

        if (offsetFromStart != 0) {
            offsetFromStart = multiple - offsetFromStart;
        }
        nDays2 = ldiv(nDays2 + offsetFromStart, multiple);
        nDays1 = ldiv(nDays1 + offsetFromStart, multiple);
        return nDays2 - nDays1;
    }

    private static SASDateTime addWeekdayBasedIntervalsToDate(DateTimeInterval interval, SASDateTime sasDT, long intervalCount, int multiple, long offsetFromStart) throws DateTimeRangeException
    {
        if (multiple != 1) {
            throw new RDMAssertionException("Unexpected multiple value for WEEKDAY interval");
        }

        long nDays = sasDT.getDays();
        long nWeekdays = interval.get_nWeekdays();
        boolean[] weekendDays = interval.get_weekendDays();

        // The 5 maps day 0 to index 5, which is Friday; index 0 is Sunday. Example: day 2 gives
        // (2+5) mod 7 = 0, a Sunday.
        int dow = (int) lmod(nDays + 5, 7); // 0 is SUN, 1 is MON, etc. SAS days start on Friday.
        // A start date that falls on a weekend day is first moved back to the preceding working
        // day. This loop never ends if every entry in weekendDays is true.
        while (weekendDays[dow]) {
            --nDays;
            --dow;
            if (dow < 0)
                dow = 6;
        }

        if (multiple > 1) {
            intervalCount *= multiple;
            if (offsetFromStart != 0) {
                offsetFromStart = multiple - offsetFromStart;
            }

            // Converts the day number to a count of working days: nWeekdays per whole week, plus
            // the working days in the remaining partial week starting from Saturday (index 6).
            long k = ldiv(nDays, 7) * nWeekdays;
            long j = lmod(nDays, 7);
            int dow2 = 6;
            while (j > 0) {
                if (!weekendDays[dow2])
                    ++k;
                ++dow2;
                if (dow2 > 6)
                    dow2 = 0;
                --j;
            }

            k -= ldiv(k + offsetFromStart, multiple) * multiple - offsetFromStart;
            while (k > 0) {
                --nDays;
                --dow;
                if (dow < 0)
                    dow = 6;
                while (weekendDays[dow]) {
                    --nDays;
                    --dow;
                    if (dow < 0)
                        dow = 6;
                }
                --k;
            }
        }

        // Whole multiples of nWeekdays are added as full 7-day weeks. Only the remainder is walked
        // day by day, skipping weekend days. Example: 5 working days per week and a count of 12
        // gives 2 weeks plus 2 stepped days.
        long k = ldiv(intervalCount, nWeekdays);
        nDays += 7 * k;
        k = lmod(intervalCount, nWeekdays);
        while (k > 0) {
            ++nDays;
            ++dow;
            if (dow > 6)
                dow = 0;
            while (weekendDays[dow]) {
                ++nDays;
                ++dow;
                if (dow > 6)
                    dow = 0;
            }
            --k;
        }

        return new SASDateTime(nDays, TimeUnit.DAYS);
    }

    private static long dateDifferenceInWeekdayBasedIntervals(DateTimeInterval interval, SASDateTime sasDT1, SASDateTime sasDT2, long multiple, long offsetFromStart) {
        if (multiple != 1) {
            throw new RDMAssertionException("Unexpected multiple value for WEEKDAY interval");
        }

        long nDays1 = sasDT1.getDays();
        long nDays2 = sasDT2.getDays();
        int nWeekdays = interval.get_nWeekdays();
        boolean[] weekendDays = interval.get_weekendDays();

        int dow1 = (int) lmod(nDays1 + 5, 7); // 0 is SUN, 1 is MON, etc. SAS days start on Friday.
        int dow2 = (int) lmod(nDays2 + 5, 7);
        while (weekendDays[dow1]) {
            --nDays1;
            --dow1;
            if (dow1 < 0)
                dow1 = 6;
        }
        while (weekendDays[dow2]) {
            --nDays2;
            --dow2;
            if (dow2 < 0)
                dow2 = 6;
        }

        // Same working-day numbering as in the addition, applied to both dates so that their
        // difference counts working days.
        long j = lmod(nDays1, 7);
        nDays1 = ldiv(nDays1, 7) * nWeekdays;
        int d = 6;
        while (j > 0) {
            if (!weekendDays[d])
                ++nDays1;
            ++d;
            if (d > 6)
                d = 0;
            --j;
        }

        j = lmod(nDays2, 7);
        nDays2 = ldiv(nDays2, 7) * nWeekdays;
        d = 6;
        while (j > 0) {
            if (!weekendDays[d])
                ++nDays2;
            ++d;
            if (d > 6)
                d = 0;
            --j;
        }

        if (multiple != 1) {
            if (offsetFromStart != 0) {
                offsetFromStart = multiple - offsetFromStart;
            }
            nDays1 = ldiv(nDays1 + offsetFromStart, multiple);
            nDays2 = ldiv(nDays2 + offsetFromStart, multiple);
        }

        return nDays2 - nDays1;
    }

    /* 
     *  A few utility functions to perform math with negative number differently than Java does. lmod() creates the modulo
     *  of two SIGNED longs and ldiv() gives you the integer value of the division rounded toward negative infinity.
     */
    private static long lmod(long lhs, long rhs) {
        if (lhs < 0) {
            // Converts a negative lhs to an equivalent non-negative remainder. Example: lmod(-1,
            // 7) = 7 - 1 = 6, where Java's % would give -1. rhs must be positive.
            lhs = rhs - (-lhs % rhs);
        }
        return lhs % rhs;
    }

    private static long ldiv(long lhs, long rhs) {
        if (lhs >= 0) {
            return lhs / rhs;
        }
        lhs = -lhs;
        // Rounds toward negative infinity. Example: ldiv(-1, 7) = -(0 + 1) = -1, where Java's /
        // would give 0.
        return -( (lhs / rhs) + ((lhs % rhs != 0) ? 1 : 0) );
    }

}
