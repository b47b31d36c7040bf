package com.ralnoro.analytics.ph.common.util;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.ex.DateTimeRangeException;

import java.util.Calendar;

/**
 *  SASDateTime class that takes and returns dates in SAS form, which is a
 *  value as referenced from 1/1/1960.
 */
public class SASDateTime {

    /**
     * Limits for day counts relative to 1/1/1960.
     */
    public final static double MIN_DATE_IN_DAYS = -138061.0;
    public final static double MAX_DATE_IN_DAYS = 6589335.0;

    /** Offset that normalizes a day count since year 0 to the SAS origin of 1/1/1960. */
    private final static long SAS_YEAR_NORMALIZER = 715875L;
    private final static int YEARCUTOFF = 1920;
    /**
     * Seconds between 1/1/1960 and 1/1/1970: 3653 days times 86400 equals 315619200.
     */
    private final static long SECONDS_FROM_SAS_ORIGIN_TO_JAVA_ORIGIN = 315619200L;
    
    /** Array of number of days per month for a regular year. */
    private static final int[] m_daysPerMonth = 
        {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /**
     * Array of number of days per month for a leap year.
     */
    private static final int[] m_daysPerMonthLeapYear = 
            {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        
    /** Array of number of days per month since start of the year. */
    private static final int[] m_cumulativeDaysPerMonth =
            {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
    
    // Value in seconds since the SAS origin
    private final long m_value;
    
    public SASDateTime(Calendar calendar) throws DateTimeRangeException {
        this(calendar.getTimeInMillis());
    }

    public SASDateTime (long milliseconds) throws DateTimeRangeException {
        // Integer division truncates toward zero, so negative millisecond values before 1970 round
        // up to the next whole second.
        this((milliseconds / 1000) + SECONDS_FROM_SAS_ORIGIN_TO_JAVA_ORIGIN, TimeUnit.SECONDS);
    }
    
    public SASDateTime(int month, int day, int year) throws DateTimeRangeException {
        this(daysFromMDY(month, day, year), TimeUnit.DAYS);
    }
    
    public SASDateTime(double value, TimeUnit time) throws DateTimeRangeException {
        // The tiny addition keeps values such as 2.9999999999999 from flooring to 2.
        this((long)Math.floor(value + 0.000000000001), time);
    }

    public SASDateTime(long value, TimeUnit time) throws DateTimeRangeException {
        // Only SECONDS and DAYS are accepted; all other units fail with an assertion exception.
        if (time == null || (!(time == TimeUnit.SECONDS || time == TimeUnit.DAYS))) {
            throw new RDMAssertionException("Invalid time unit for SAS DateTime");
        }
        // Managed day range
        if (time == TimeUnit.DAYS && (value < MIN_DATE_IN_DAYS || value > MAX_DATE_IN_DAYS)) {
            throw new DateTimeRangeException();
        }
        // Range in seconds, checked against the raw value
        if (value < -11928470400L || value > 569318544000L) {
            throw new DateTimeRangeException();
        }
        // Days are stored as seconds: one day equals 86400.
        m_value = time == TimeUnit.SECONDS ? value : value * 60 * 60 * 24;
    }

    public Calendar calendarValue() {
    	Calendar cal = TimeUtilities.getCurrentTime();
        // Subtracting the offset moves the value to the Java epoch; for example, SAS second
        // 315619200 maps to 0 ms.
        cal.setTimeInMillis((getSeconds() - SECONDS_FROM_SAS_ORIGIN_TO_JAVA_ORIGIN) * 1000);
    	return cal;
    }
    public long getSeconds() {
        return m_value;
    }
    
    public long getDays() {
        // Floors so negative partial days go down: -1 second gives day -1, not 0.
        return (long)Math.floor(m_value / 86400D);
    }
    
    /**
     * Converts a Calendar to a value in SAS time format (seconds since 1/1/1960).
     * 
     * @param calendar the calendar to convert
     * @return the SAS time value
     * @throws DateTimeRangeException if the value is out of range
     */
    public static double convertCalendarTimeToSASTime(Calendar calendar) throws DateTimeRangeException {
        double value = (calendar.getTimeInMillis() / 1000.0) + SECONDS_FROM_SAS_ORIGIN_TO_JAVA_ORIGIN;
        if (value < -11928470400L || value > 569318544000L) {
            throw new DateTimeRangeException();
        }
        return value;
    }

    public static Calendar convertSASTimeToCalendarTime(double sasTime) {
    	Calendar cal = TimeUtilities.getCurrentTime();
        cal.setTimeInMillis((long)((sasTime - SECONDS_FROM_SAS_ORIGIN_TO_JAVA_ORIGIN) * 1000));
    	return cal;
    }

    private static long daysFromMDY(int month, int day, int year) {
        
        // Two-digit years use a cutoff of 1920: 19 becomes 2019 and 20 becomes 1920.
        if (year <= 99) {
            int yc = YEARCUTOFF;
            int startyr = yc % 100;
            year += (yc - startyr + ((startyr > year) ? 1 : 0) * 100);
        }

        // 1 if this is a leap year
        int leapday = TimeUtilities.isLeapYear(year) ? 1 : 0;
        
        // number of days in the year before the start of the month
        int serial = m_cumulativeDaysPerMonth[month - 1];
        
        // The leap day only counts for dates after February.
        if (month > 2) {
            serial += leapday;
        }
        
        int numleap = TimeUtilities.nLeapDays(year);

        // number of days relative to the SAS origin
        long nDays = (year) * 365L + numleap + serial + day - SAS_YEAR_NORMALIZER;

        return nDays;
    }

    @Override
    public String toString() {
        return TimeUtilities.formatTime(calendarValue());
    }

    public int[] toMDY() {
        int day;			/* day of month */
        int month;			/* month of year */
        int year;   		/* year */

        int i;
        int[] p;
        int leapday;
        int serial;
        long invleap;
        int numleap;
        long nDays = getDays();
        long baseyr0;

        /*
         * Invert the calculation in daysFromMDY.
         */

        baseyr0 = nDays + SAS_YEAR_NORMALIZER;

        // Estimates leap days from the day count so that dividing by 365 gives the year; the four
        // terms follow the 4, 100, 400 and 4000 year rules.
        invleap = baseyr0 / 1461 - baseyr0 / 36525 +
            baseyr0 / 146100 - baseyr0 / 1461000 + 1;
        
        year = (int)((baseyr0 - invleap) / 365);
        numleap = TimeUtilities.nLeapDays(year);
        // Serial is the 1-based day of the year, which the loop below splits into month and day.
        serial = (int)(nDays - ((year) * 365L - SAS_YEAR_NORMALIZER + numleap));

        leapday = TimeUtilities.isLeapYear(year) ? 1 : 0;

        /* Determine which month it has to be */
        month = 1;		/* January */
        p = leapday == 1 ? m_daysPerMonthLeapYear : m_daysPerMonth;
        i = 0;

        // Subtracts each month's length until the remainder fits inside the current month.
        while (serial > p[i]) {
            serial -= p[i];
            month++;
            i++;
        }

        /* And finally the day of the month */
        day = serial;

        // The result order is month, day, year.
        int[] rc = new int[3];
        rc[0] = month;
        rc[1] = day;
        rc[2] = year;
        return rc;
    }

}
