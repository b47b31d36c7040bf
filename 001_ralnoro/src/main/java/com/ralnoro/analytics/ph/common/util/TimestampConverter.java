package com.ralnoro.analytics.ph.common.util;

import com.ralnoro.analytics.ph.RTDMException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Converts <code>Date</code> timestamps between the server's default time zone
 * and a target time zone, across time zone and DST boundaries, to the correct
 * absolute time values.
 */
public class TimestampConverter
{
   /**
    * The Server Time Zone.
    */
   private final TimeZone serverTZ = TimeZone.getDefault();

   /**
    * The raw time zone offset from GMT in milliseconds at the server.
    */
   private final long serverRawOffset = serverTZ.getRawOffset();

   /**
    * The daylight savings time offset in milliseconds at the server.
    */
   private final int serverDSTSavings = serverTZ.getDSTSavings();

   /**
    * The Target Time Zone.
    */
   private final TimeZone targetTZ;

   /**
    * The raw time zone offset from GMT in milliseconds at the target.
    */
   private final long targetRawOffset;

   /**
    * The daylight savings time offset in milliseconds at the target.
    */
   private final int targetDSTSavings;

   /**
    * A Calendar in the target time zone to use for JDBC conversions.
    */
   private final Calendar targetCalendar;

   /**
    * Construct a converter to format dates and times in the specified target
    * time zone.
    * 
    * @param targetTZ
    *           The TimeZone in which the database values are stored.
    */
   public TimestampConverter(TimeZone targetTZ)
   {
      // Offsets are cached once per instance. The server zone is read when the object is built, so
      // later changes to the default zone are not seen.
      this.targetTZ = targetTZ;
      targetRawOffset = targetTZ.getRawOffset();
      targetDSTSavings = targetTZ.getDSTSavings();
      // Clones the zone so that later changes to the caller's TimeZone cannot reach this
      // converter.
      targetCalendar = new GregorianCalendar((TimeZone)targetTZ.clone());
   }

   /**
    * Get a date/time value from the server, converting from the target time
    * zone. Each combination of server and target daylight savings time states
    * is tried until one is consistent with the converted timestamp.
    * 
    * @param rs
    *           The ResultSet to read from
    * @param ndx
    *           The 1-based index for the column to read
    * @return The date/time, or null if a NULL value was read
    * @throws SQLException
    *            An error occurred attempting to read from the database
    */
   public GregorianCalendar getDateTime(ResultSet rs, int ndx)
           throws SQLException
   {
      Timestamp ts = rs.getTimestamp(ndx);
      if (ts == null) {
         return null;
      }
      // The stored value is the target's wall-clock time read as if it were server-local. Each
      // candidate below undoes one DST combination, and the first combination consistent with its
      // own result wins.
      long millis = ts.getTime();

      //   Neither server nor target in DST.
      Date d = new Date(millis + serverRawOffset - targetRawOffset);
      if (!serverTZ.inDaylightTime(d) && !targetTZ.inDaylightTime(d)) {
         return makeCalendar(d.getTime());
      }
      //   Server in DST, target not in DST.
      d = new Date(millis + serverRawOffset + serverDSTSavings - targetRawOffset);
      if (serverTZ.inDaylightTime(d) && !targetTZ.inDaylightTime(d)) {
         return makeCalendar(d.getTime());
      }
      //   Server not in DST, target in DST.
      d = new Date(millis + serverRawOffset - targetRawOffset - targetDSTSavings);
      if (!serverTZ.inDaylightTime(d) && targetTZ.inDaylightTime(d)) {
         return makeCalendar(d.getTime());
      }
      //   Both server and target in DST.
      d = new Date(millis + serverRawOffset + serverDSTSavings - targetRawOffset - targetDSTSavings);
      if (serverTZ.inDaylightTime(d) && targetTZ.inDaylightTime(d)) {
         return makeCalendar(d.getTime());
      }
      // Reached only when no combination is self-consistent, for example a wall time that falls
      // inside the target's spring-forward gap.
      throw new RTDMException("Invalid timestamp " + millis + " in time zone "
              + targetTZ.getID());
   }

   private GregorianCalendar makeCalendar(long millis)
   {
      // Every returned calendar gets its own zone clone, so callers cannot alter each other's zone
      // or the converter's.
      GregorianCalendar retVal = new GregorianCalendar((TimeZone)targetTZ.clone());
      retVal.setTimeInMillis(millis);
      return retVal;
   }

   /**
    * A version of setDateTime that doesn't use Calendars for the conversion.
    * The value is shifted by the difference between the target and server
    * offsets, so that its local time in the server's time zone equals its
    * local time in the target time zone.
    * 
    * @param ps
    *           The PreparedStatement to write to.
    * @param ndx
    *           The 1-based index for the column to write.
    * @param value
    *           The date/time value to write.
    * @throws SQLException
    *            An error occurred attempting to write to the database
    */
   public void setDateTime(PreparedStatement ps, int ndx, Calendar value)
           throws SQLException
   {
      long millis = value.getTimeInMillis();
      // Both offsets include DST at this instant. Example: target -5h and server 0 give newMillis
      // = millis - 5h, so the server-local wall time equals the target wall time.
      long targetOffset = targetTZ.getOffset(millis);
      long serverOffset = serverTZ.getOffset(millis);
      long newMillis = millis + targetOffset - serverOffset;
      ps.setTimestamp(ndx, new Timestamp(newMillis));
   }

   /**
    * Set a date/time value to the server, converting to the target time zone.
    * 
    * @param ps
    *           The PreparedStatement to write to
    * @param ndx
    *           The 1-based index for the column to write
    * @param value
    *           The date/time value to write
    * @throws SQLException
    *            An error occurred attempting to write to the database
    */
   public void setDateTimeOld(PreparedStatement ps, int ndx, Calendar value)
           throws SQLException
   {
      long millis = value.getTimeInMillis();
      // The shared calendar is cloned before each JDBC call, because drivers may change the
      // Calendar they are given.
      ps.setTimestamp(ndx, new Timestamp(millis),
              (Calendar)targetCalendar.clone());
   }

   /**
    * Get a date/time value from the server, converting from the target time zone. This function uses
    * a <code>Calendar</code> constructed with the converter's <Code>TimeZone</Code>. See
    * {@link #getDateTime(ResultSet,int)}
    * 
    * @param rs
    *           The ResultSet to read from
    * @param ndx
    *           The 1-based index for the column to read
    * @return The date/time, or null if a NULL value was read
    * @throws SQLException
    *            An error occurred attempting to read from the database
    */
   public GregorianCalendar getDateTimeOld(ResultSet rs, int ndx)
           throws SQLException
   {
      Timestamp ts = rs.getTimestamp(ndx, (Calendar)targetCalendar.clone());
      if (ts == null) {
         return null;
      }
      long millis = ts.getTime();
      return makeCalendar(millis);
   }

}
