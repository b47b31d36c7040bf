package com.ralnoro.analytics.ph.common.util;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class TimeUtilities
{
   /**
    * The default date/time format.
    */
   public static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss:SSSz";

   public static final String DATE_FORMAT = "yyyy-MM-dd";

   /**
    * The default date/time format recognized by SAS.
    */
   public static final String SAS_DATE_TIME_FORMAT = "ddMMMyyyy:HH:mm:ss";

   /**
    * The default date/time format that will conform to XML Schema type dateTime.
    */
   private static final String XML_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

   /**
    * A simple date/time format for including in debug messages.
    */
   private static final String DEBUG_DATE_TIME_FORMAT = "ddMMMyyyy:HH:mm:ss:SSS";

   
   /**
    * Return the current time in UTC.
    * @return <code>Calendar</code>
    */
   static public Calendar getCurrentTime()
   {
      // Gets a fresh UTC zone from the cache on every call, so callers never share a zone object.
      return getCurrentTime(SASDSTimeZoneCache.utcClone());
   }

   /**
    * Return the current time in the specified time zone.
    * @param tz The desired <code>TimeZone</code>.
    * @return <code>Calendar</code>
    */
   static public Calendar getCurrentTime(TimeZone tz)
   {
      return Calendar.getInstance(tz);
   }

   /**
    * Return the specified time (Date in milliseconds) in UTC.
    * 
    * @param milliseconds The desired time value in milliseconds.
    * @return <code>Calendar</code>
    */
   static public Calendar getTime(long milliseconds)
   {
      Calendar calendar = getCurrentTime(SASDSTimeZoneCache.utcClone());
      calendar.setTimeInMillis(milliseconds);
      return calendar;
   }

   /**
    * Return the current time as a string in UTC.
    * @return String
    */
   static public String getCurrentTimeAsString()
   {
      return formatTime(getCurrentTime());
   }

   /**
    * Return the given date formatted as a string in GMT conforming to the XML Schema date/time format.
    * @param date The date to convert to XML date format.
    * @return String
    */
   static public String formatXMLTimeGMT(Date date)
   {
	  Calendar calendar = Calendar.getInstance();
	  calendar.setTime(date);
      return formatXMLTimeGMT(calendar);
   }

   /**
    * Return the current time of the specified time zone as a string.
    * @param tz The desired <code>TimeZone</code>.
    * @return String
    */
   static public String getCurrentTimeAsString(TimeZone tz)
   {
      return formatTime(getCurrentTime(tz));
   }

   /**
    * Return a calendar in string format.
    * @param calendar value to format
    * @return String
    */
   static public String getTimeAsString( Calendar calendar )
   {
      return formatTime(calendar);
   }

   /**
    * Return a calendar in a SAS compliant datetime string format. For example: "ddMMMyyyy:HH:mm:ss" format is used. This
    * format is used for SAS date arithmetic.
    * 
    * @param calendar value to format
    * @return String
    */
   static synchronized public String getTimeAsSASDateTimeString( Calendar calendar )
   {
      return "'" + m_sdf_sas_date_time.format(calendar.getTime()) + "'dt";
   }

   /**
    * Parse a date/time string into a <code>Calendar</code>.
    * @param time The date/time value.
    * @return The corresponding <code>Calendar</code>
    * @throws	ParseException Thrown when the date/time string
    *			cannot be parsed
    */
   static public Calendar getTimeFromString(String time)
           throws ParseException
   {
      return getTimeFromString(time, SASDSTimeZoneCache.utcClone());
   }

   /**
    * Parse a date/time string into a <code>Calendar</code>.
    * @param time The date/time value.
    * @param tz The <code>TimeZone</code> of the resulting <code>Calendar</code>.
    * @return The corresponding <code>Calendar</code>
    * @throws	ParseException Thrown when the date/time string
    *					cannot be parsed
    */
   static synchronized public Calendar getTimeFromString(String time, TimeZone tz)
        throws ParseException
   {
      // Only the instant is replaced below, so the result keeps the requested zone.
      Calendar cal = getCurrentTime(tz);
      try {
         // Tries the full date/time pattern first and falls back to date-only, so "2020-01-31"
         // parses as midnight UTC. The date-only pattern must take the whole text, so a time it
         // cannot read fails instead of being dropped.
         cal.setTime(m_sdf_date_time.parse(time));
      } catch (ParseException e) {
         ParsePosition position = new ParsePosition(0);
         Date date = m_sdf_date.parse(time, position);
         if (date == null || position.getIndex() != time.length()) {
            throw new ParseException("Unparseable date: \"" + time + "\"", position.getIndex());
         }
         cal.setTime(date);
      }
      return cal;
   }

   /**
    * @return <code>true</code> for a leap year
    */
   static public boolean isLeapYear(int year)
   {
      boolean hasLeapDay;
      /* First check multiples of four */
      if (year % 4 == 0) {
         /* Assume leap year */
         hasLeapDay = true;

         /* Check for century-ness */
         if (year % 100 == 0) {
            /* Well, it could be.  But special-case
             * multiples of 4000. */
            if (year % 4000 == 0) {
               /* Not a leap year */
               hasLeapDay = false;
            } else {
               /* Check for multiples of 400 */
               if (year % 400 == 0) {
                  hasLeapDay = true;
               } else {
                  /* Ruled out all nice years,
                   * so not a leap year. */
                  hasLeapDay = false;
               }
            }
         }
         /* No century; must be a leap year */
      } else {
         /* ain't even a multiple of four; must
          * not be a leap year */
         hasLeapDay = false;
      }
      return hasLeapDay;
   }

   /**
    * Returns the number of leap days between Jan 1 1AD and the
    * beginning of the given year.
    */
   static public int nLeapDays(int year)
   {
      // Leap days are counted through the end of the previous year. Example: for 2001, year
      // becomes 2000, giving 500 - 20 + 5 - 0 = 485.
      year--;                        // we don't count leap days
      // in the current year

      int numleap = year / 100;

      numleap = (year / 4) - numleap      // every 4th year, minus centuries
              + (numleap / 4);               // plus every 400th year
      numleap -= (year / 4000);   // minus every 4000th year

      return numleap;
   }

   /**
    * @param	calendar The <code>Calendar</code> to format
    * @return The string corresponding to the date/time
    */
   static synchronized public String formatTime(Calendar calendar)
   {
      return m_sdf_date_time.format(calendar.getTime());
   }

   /**
    * @param	date The <code>Date</code> to format
    * @return The string corresponding to the date/time
    */
   static synchronized public String formatTime(Date date)
   {
      return m_sdf_date_time.format(date);
   }

   /**
    * Format the specified <code>Calendar</code> as a localized
    * string conforming to the XML Schema date/time format.
    * @param	calendar The <code>Calendar</code> to format
	 * @param timeZone The <code>TimeZone</code> in which to format
	 *		the string, or <code>null</code> to format in the
	 *		calendar's TimeZone.
    * @return The localized string corresponding to the date/time
    */
   synchronized static public String formatXMLTimeLocal(Calendar calendar, TimeZone timeZone)
   {
      StringBuffer result = new StringBuffer();
		
		TimeZone oldTimeZone = null;
		if (null != timeZone)
		{
			/* If the user wants the formatted time to be in a different time zone, then change the
			 * TimeZone on the Calendar and reset it later.
			 */
			oldTimeZone = calendar.getTimeZone();
			// This changes the caller's calendar in place. The finally block puts the original
			// zone back, even when formatting throws.
			calendar.setTimeZone(timeZone);
		}
		try
		{
			// The formatter takes its zone from this calendar, so the fields it prints match the
			// offset appended below.
			m_sdf_xml_date_time.setCalendar(calendar);
			// format the time
			result.append(m_sdf_xml_date_time.format(calendar.getTime()));
			// add the TimeZone as the offset from UTC
			int offsetInMinutes = calendar.getTimeZone().getOffset(calendar.getTimeInMillis()) / 60000;
			Integer hours = new Integer(offsetInMinutes / 60);
			Integer absMinutes = new Integer(Math.abs(offsetInMinutes % 60));
			result.append(MessageFormat.format("{0,number,+00;-00}:{1,number,00}", hours, absMinutes));
			return result.toString();
		}
		finally
		{
			if (null != oldTimeZone)
			{
				/* If we changed the TimeZone on the Calendar, reset the original time zone
				 * before returning.
				 */
				calendar.setTimeZone(oldTimeZone);
			}
		}
   }

   /**
    * Format the specified <code>Calendar</code> as a
    * string in GMT conforming to the XML Schema date/time format.
    * @param	calendar The <code>Calendar</code> to format
    * @return The string corresponding to the date/time
    */
   synchronized static public String formatXMLTimeGMT(Calendar calendar)
   {
      StringBuffer result = new StringBuffer();

		// Formats in a shared UTC calendar so that the appended "Z" is accurate whatever the
		// input's zone.
		m_sdf_xml_date_time.setCalendar(m_GMTCalendar);
		// format the time
		result.append(m_sdf_xml_date_time.format(calendar.getTime()));
		// add the GMT TimeZone indicator
		result.append("Z");
		return result.toString();
   }

   /**
    * Get a TimeZone definition for a given number of minutes.
    * @param tzOffset The offset from UTC in minutes. e.g. 240 gives GMT+04:00 and -240 gives GMT-04:00.
    * @return A custom TimeZone with that fixed offset and no Daylight Savings Time adjustments.
    */
   static public TimeZone getTimeZone( short tzOffset )
   {
      // Hours and minutes are formatted as absolute values, and the sign is added separately.
      // Example: 240 gives "GMT+04:00", and -90 gives "GMT-01:30".
      Object [] timeParts =
      {
         new Integer(java.lang.Math.abs(tzOffset / 60)),
         new Integer(java.lang.Math.abs(tzOffset % 60))
      };
      String strTimeParts = MessageFormat.format("{0,number,00}:{1,number,00}", timeParts);

      StringBuffer zoneID = new StringBuffer();
      zoneID.append("GMT");
      zoneID.append((tzOffset < 0) ? "-" : "+");
      zoneID.append(strTimeParts);
         
      return SASDSTimeZoneCache.findCustom(zoneID.toString());
   }
   
   /**
    * Compare two <code>Calendar</code>s by time, time zone ID and zone offset.
    * Use this method instead of <code>equals()</code>, which also depends on
    * the <code>TimeZone</code> implementations.
    * @param lhs The left-hand <code>Calendar</code>
    * @param rhsObj The right-hand object
    * @return <code>true</code> if the two <code>Calendar's</code> are equal.
    */
   static public boolean calendarEqual(Calendar lhs, Object rhsObj)
   {
      if (!(rhsObj instanceof Calendar)) {
         return false;
      }
      Calendar rhs = (Calendar)rhsObj;
      // Equal instants alone are not enough: the zone ID and the zone offset field must also
      // match.
      boolean retVal = (lhs.getTimeInMillis() == rhs.getTimeInMillis());
      retVal = retVal
              && lhs.getTimeZone().getID().equals(rhs.getTimeZone().getID());
      retVal = retVal && (lhs.get(Calendar.ZONE_OFFSET) == rhs.get(Calendar.ZONE_OFFSET));
      return retVal;
   }
   
   public static GregorianCalendar XMLGregorianCalendarToCalendar(XMLGregorianCalendar value)
   {
       GregorianCalendar retVal = value.toGregorianCalendar();
       // Reading the millis forces the calendar to compute its fields before it is returned.
       retVal.getTimeInMillis();  // Needs to be called, otherwise the Calendar won't calculate its internal values and is likely different
       return retVal;
   }

    public static XMLGregorianCalendar CalendarToXMLGregorianCalendar(Calendar value)
    {
        if (value == null)
        {
            return null;
        }
        // The cast throws ClassCastException for a Calendar that is not a GregorianCalendar.
        return m_jaxbDatatypeFactory.newXMLGregorianCalendar((GregorianCalendar) value);
    }

    public static XMLGregorianCalendar DateToXMLGregorianCalendar(Date value)
    {
        if (value == null)
        {
            return null;
        }
        // Builds the calendar in UTC, so the XML value carries a zero offset.
        Calendar cal = Calendar.getInstance(SASDSTimeZoneCache.utcClone());
        cal.setTime(value);
        return m_jaxbDatatypeFactory.newXMLGregorianCalendar((GregorianCalendar) cal);
    }

   /**
    * Convenience function for printing time information in debug
    * messages
    * @param thisMsg
    * @param cal
    */
   static synchronized public void calendarPrint(StringBuffer thisMsg, Calendar cal)
   {
      thisMsg.append("Calendar:");
      if (cal == null) {
         thisMsg.append(" null");
      } else {
         // The shared debug formatter is given the calendar's zone, so the printed wall time
         // matches the reported tz.
         m_sdf_debug_datetime.setTimeZone(cal.getTimeZone());
         thisMsg.append(" ms = " + cal.getTimeInMillis());
         thisMsg.append(" (");
         thisMsg.append(m_sdf_debug_datetime.format(cal.getTime()));
         thisMsg.append(" tz = " + cal.getTimeZone().getID()
                 + ", tzOffset = " + cal.getTimeZone().getOffset(cal.getTimeInMillis()));
         thisMsg.append(")");
      }
   }

   
   private static final SimpleDateFormat m_sdf_date_time =
           new SimpleDateFormat(DATE_TIME_FORMAT);
   private static final SimpleDateFormat m_sdf_date =
           new SimpleDateFormat(DATE_FORMAT);
   private static final SimpleDateFormat m_sdf_xml_date_time =
           new SimpleDateFormat(XML_DATE_TIME_FORMAT);
   private static final SimpleDateFormat m_sdf_debug_datetime =
           new SimpleDateFormat(DEBUG_DATE_TIME_FORMAT);

   // the SAS date/time format has no milliseconds, and its month names are English whatever the default locale
   private static final SimpleDateFormat m_sdf_sas_date_time = new SimpleDateFormat(SAS_DATE_TIME_FORMAT, Locale.ENGLISH);

   /**
    * This is used only as the zone source for GMT formatting. It is never set to an instant that
    * is then read back.
    */
   private static final Calendar m_GMTCalendar = getCurrentTime();
   
   private static DatatypeFactory m_jaxbDatatypeFactory;
   /**
    * Pins the parse/format patterns to UTC. The XML and debug formatters are instead given a
    * calendar or zone at each use.
    */
   static
   {
       m_sdf_date_time.setTimeZone(SASDSTimeZoneCache.utcClone());
       m_sdf_date.setTimeZone(SASDSTimeZoneCache.utcClone());
       m_sdf_sas_date_time.setTimeZone(SASDSTimeZoneCache.utcClone());
       try
       {
           m_jaxbDatatypeFactory = DatatypeFactory.newInstance();
       }
       catch (DatatypeConfigurationException e)
       {
           // If no factory is available, it stays null, and the XML conversion methods that use it
           // will throw NullPointerException.
           m_jaxbDatatypeFactory = null;
       }
       
   }

   public static final long SECONDS_IN_MINUTE = 60;
   public static final long SECONDS_IN_HOUR = 60 * SECONDS_IN_MINUTE;
   /**
    * 24 * 3600 = 86400.
    */
   public static final long SECONDS_IN_DAY = 24 * SECONDS_IN_HOUR;
   
   public static final int MAX_YEAR = 3000;
   public static final int MIN_YEAR = 1700;

   public static XMLGregorianCalendar fromTimestamp(Timestamp ts)
   {
      if (ts == null) {
         return null;
      }
      GregorianCalendar cal = new GregorianCalendar(SASDSTimeZoneCache.utcClone());
      cal.setTimeInMillis(ts.getTime());
      return m_jaxbDatatypeFactory.newXMLGregorianCalendar(cal);
   }

   public static Timestamp toTimestamp(XMLGregorianCalendar xgcal)
   {
      if (xgcal == null) {
         return null;
      }
      // A null locale and null defaults are passed, so fields the XML value leaves unset are
      // filled in relative to UTC.
      GregorianCalendar cal = xgcal.toGregorianCalendar(
              SASDSTimeZoneCache.utcClone(), null, null);
      return new Timestamp(cal.getTimeInMillis());

   }
}
