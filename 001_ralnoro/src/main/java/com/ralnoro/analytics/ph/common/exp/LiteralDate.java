/*
 * Turns a quoted date or datetime literal into a Calendar when the node's type is computed.
 * parseDateLiteral strips the opening quote and the d or dt suffix. parseDateString then tries
 * three layouts in turn on what is left: an XML-style year-month-day with an optional T time, a
 * day, three-letter month and year followed by a colon-separated time, and that same date with no
 * time. Each layout parser reads the text through readDigits and readChar and hands the fields to
 * createCalendar, which returns null for an impossible date. The checked overload of
 * createCalendar turns that null into a semantic error.
 */
package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.exp.ex.DateFormatInvalidSemanticException;
import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;
import com.ralnoro.analytics.ph.common.util.SASDSTimeZoneCache;

import java.io.IOException;
import java.io.StringReader;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.antlr.runtime.Token;

/**
 * Represents the AST node for a date or datetime literal
 */
public class LiteralDate extends CompiledTree
{

    /**
     * Null until computeNodeType runs; after that it holds the parsed literal.
     */
    private Calendar m_val;

    /**
     * Constructor
     *
     * @param tok
     *            date literal token in the parse tree
     */
    public LiteralDate(Token tok)
    {
        super(tok);
    }

    public Calendar getValue()
    {
        return m_val;
    }

    @Override
    protected ParseTreeType computeNodeType(ParseTreeCompileContext cxt)
    {
        // Parsing happens during type computation, so a bad literal is reported as a semantic
        // error at this point rather than when the node is constructed.
        m_val = parseDateLiteral(this, getText());
        return setDataType(ParseTreeType.DATE);
    }

    /**
     * Expects the raw token: an opening single or double quote, the body, then a quote followed by
     * d or dt in either case. For example, a token 'ddMMMyyyy'd first loses its opening quote,
     * giving ddMMMyyyy'd, and then loses its last two characters.
     */
    public static Calendar parseDateLiteral(CompiledTree parseNode, String strVal)
    throws SemanticException
    {
        int len = strVal.length();
        if (strVal.startsWith("\'") || strVal.startsWith("\""))
        {
            // A token of two characters or fewer keeps its quote and falls through to the
            // assertion below.
            if (len > 2)
                strVal = strVal.substring(1, len);
            len = strVal.length();
            if (len > 2)
            {
                // A quoted body that lacks a d or dt suffix is reported as a semantic error, not
                // as an assertion.
                if (strVal.endsWith("\'dt") || strVal.endsWith("\"dt")
                    || strVal.endsWith("\'DT") || strVal.endsWith("\"DT"))
                    strVal = strVal.substring(0, len - 3);
                else if (strVal.endsWith("\'d") || strVal.endsWith("\"d")
                         || strVal.endsWith("\'D") || strVal.endsWith("\"D"))
                    strVal = strVal.substring(0, len - 2);
                else
                    throw new DateFormatInvalidSemanticException(parseNode,
                                                                 strVal);
                // Literals parsed here are always read in UTC.
                TimeZone tz = SASDSTimeZoneCache.utcClone();
                return parseDateString(parseNode, strVal, tz);
            }
        }

        // Reached for tokens that do not start with a quote, or that are too short to hold a body
        // and a suffix.
        throw new RDMAssertionException("Invalid date/datetime literal");
    }

    /**
     * Tries the XML layout, then parseTimeAsSASDatetime, then parseTimeAsSASDate, each with a
     * fresh reader. Only an IOException, meaning the text does not fit that layout, moves on to
     * the next one. A SemanticException from createCalendar, raised when the text fits a layout
     * but names an impossible date, propagates at once without trying the rest.
     */
    public static Calendar parseDateString(CompiledTree parseNode, String strVal,
                                            TimeZone tz)
                    throws SemanticException
    {
       Calendar result = null;
       Exception exception = null;
       try
       {
          result = parseTimeAsXML(parseNode, strVal, tz);
       }
       catch (IOException ex)
       {
          exception = ex;
       }

       if (exception != null)
       {
          exception = null;
          try
          {
             result = parseTimeAsSASDatetime(parseNode, strVal, tz);
          }
          catch (IOException ex)
          {
             exception = ex;
          }
       }
       if (exception != null)
       {
          exception = null;
          try
          {
             result = parseTimeAsSASDate(parseNode, strVal, tz);
          }
          catch (IOException ex)
          {
             exception = ex;
          }
       }

       // Only the failure from the last layout tried is attached as the cause.
       if (exception != null)
          throw new DateFormatInvalidSemanticException(parseNode, strVal, exception);

       return result;
    }

    /**
     * Builds a non-lenient GregorianCalendar from a 0-based month and checks each field against
     * the calendar's allowed range, returning null on the first bad one. A year of 0, or -1 in any
     * later field, also gives null. Milliseconds are forced to 0, and the caller's zone is applied
     * last.
     */
    public static Calendar createCalendar(int year, int month, int day, int hour,
                                   int minute, int second, TimeZone timeZone)
   {
      Calendar result = new GregorianCalendar();
      result.setLenient(false);
      result.setTimeZone(SASDSTimeZoneCache.utcClone());
      result.set(Calendar.MILLISECOND, 0);

      if (year == 0)
       return null;

      result.set(Calendar.YEAR, year);

      if (month == -1)
         return null;
      // The month is 0-based here, so a Gregorian calendar accepts 0 to 11.
      if ((month < result.getActualMinimum(Calendar.MONTH))
            || (month > result.getActualMaximum(Calendar.MONTH)))
         return null;
      result.set(Calendar.MONTH, month);

      if (day == -1)
         return null;
      if ((day < result.getActualMinimum(Calendar.DAY_OF_MONTH))
            || (day > result.getActualMaximum(Calendar.DAY_OF_MONTH)))
         return null;
      result.set(Calendar.DAY_OF_MONTH, day);

      if (hour == -1)
         return null;
      if ((hour < result.getActualMinimum(Calendar.HOUR_OF_DAY))
            || (hour > result.getActualMaximum(Calendar.HOUR_OF_DAY)))
         return null;
      result.set(Calendar.HOUR_OF_DAY, hour);

      if (minute == -1)
         return null;
      if ((minute < result.getActualMinimum(Calendar.MINUTE))
            || (minute > result.getActualMaximum(Calendar.MINUTE)))
         return null;
      result.set(Calendar.MINUTE, minute);

      if (second == -1)
         return null;
      if ((second < result.getActualMinimum(Calendar.SECOND))
            || (second > result.getActualMaximum(Calendar.SECOND)))
         return null;
      result.set(Calendar.SECOND, second);

      result.setTimeZone(timeZone);

      // Make sure the calendar resolves to a real date
      try
      {
         // With leniency off, getTimeInMillis throws IllegalArgumentException for a field
         // combination that does not exist, and that exception is turned into null here.
         result.getTimeInMillis();
      }
      catch (IllegalArgumentException e)
      {
         return null;
      }

      return result;
   }

   /**
    * Checked form used by the layout parsers; strVal is used only to build the error raised when
    * the unchecked form returns null.
    */
   static protected Calendar createCalendar(CompiledTree parseNode, String strVal,
                                             int year, int month, int day, int hour,
                                             int minute, int second, TimeZone timeZone)
                    throws SemanticException
   {
      Calendar result = createCalendar(year, month, day, hour, minute, second,
                                       timeZone);

      if (null == result)
         throw new DateFormatInvalidSemanticException(parseNode, strVal);

      return result;
   }

   /**
    * Reads yyyy-MM-dd with an optional Thh:mm:ss and an optional fraction; hour, minute and second
    * stay 0 when there is no time part.
    */
   private static Calendar parseTimeAsXML(CompiledTree parseNode, String strVal, TimeZone tz)
                   throws IOException, SemanticException
   {
      StringReader reader = new StringReader(strVal);

      int year = 0;
      int month = 0;
      int day = 0;
      int hour = 0;
      int minute = 0;
      int second = 0;

      year = readDigits(reader, 4);
      readChar(reader, '-');
      month = readDigits(reader, 2);
      readChar(reader, '-');
      day = readDigits(reader, 2);
      // mark/reset puts back the character read while looking for T, so a date-only string ends
      // with nothing left to read.
      reader.mark(1);
      if (reader.read() == 'T')
      {
         hour = readDigits(reader, 2);
         readChar(reader, ':');
         minute = readDigits(reader, 2);
         readChar(reader, ':');
         second = readDigits(reader, 2);
         reader.mark(1);
         // After a dot exactly three more characters must follow; they are consumed and discarded,
         // and any further character fails the end check below.
         if (reader.read() == '.')
         {
            // Ignore milliseconds
            if (reader.read() == -1 || reader.read() == -1 || reader.read() == -1)
               throw new java.io.IOException(
                        "Unsupported characters in LiteralDate");
         }
         else
         {
            reader.reset();
         }
      }
      else
      {
         reader.reset();
      }
      // Any leftover character means this layout does not match, which lets parseDateString move
      // on to the next one.
      if (reader.read() != -1)
         throw new java.io.IOException("Unsupported characters in LiteralDate");

      // Months are 1-based in the text and 0-based in Calendar, so a month of 03 becomes 2.
      return createCalendar(parseNode, strVal, year, month - 1, day, hour, minute, second, tz);
   }

   /**
    * Matches a three-letter English month abbreviation in any case and returns 1 for Jan through
    * 12 for Dec.
    */
   private static int getMonthFromString(String strMonth) throws IOException
   {
      String[] monthNames = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
            "Aug", "Sep", "Oct", "Nov", "Dec" };
      for (int ndx = 0; ndx < monthNames.length; ndx++)
      {
         if (strMonth.equalsIgnoreCase(monthNames[ndx]))
            return ndx + 1;
      }

      throw new IOException("Unsupported month name in LiteralDate");
   }

   /**
    * Reads a two-digit day, a three-letter month and a four-digit year with no separators, and
    * returns {year, month, day} with a 1-based month.
    */
   private static int[] readSASDate(StringReader reader) throws IOException
   {
      int year = 0;
      int month = 0;
      int day = 0;

      day = readDigits(reader, 2);
      char[] strMonth = new char[3];
      if (reader.read(strMonth, 0, 3) == -1)
         throw new IOException("Unable to retrieve month in LiteralDate");
      int monthInt = getMonthFromString(String.copyValueOf(strMonth));
      month = monthInt;
      year = readDigits(reader, 4);

      return new int[] { year, month, day };
   }

   /**
    * Expects the readSASDate layout followed by :hh:mm:ss and nothing else.
    */
   private static Calendar parseTimeAsSASDatetime(CompiledTree parseNode, String strVal, TimeZone tz)
                   throws IOException, SemanticException
   {
      StringReader reader = new StringReader(strVal);

      int year = 0;
      int month = 0;
      int day = 0;
      int hour = 0;
      int minute = 0;
      int second = 0;

      int[] dateParts = readSASDate(reader);
      year = dateParts[0];
      month = dateParts[1];
      day = dateParts[2];

      readChar(reader, ':');
      hour = readDigits(reader, 2);
      readChar(reader, ':');
      minute = readDigits(reader, 2);
      readChar(reader, ':');
      second = readDigits(reader, 2);

      if (reader.read() != -1)
         throw new java.io.IOException("Unexpected characters in LiteralDate");

      return createCalendar(parseNode, strVal, year, month - 1, day, hour, minute, second, tz);
   }

   /**
    * Accepts only the readSASDate layout; hour, minute and second stay 0.
    */
   private static Calendar parseTimeAsSASDate(CompiledTree parseNode, String strVal, TimeZone tz)
                           throws IOException, SemanticException
   {
      StringReader reader = new StringReader(strVal);

      int year = 0;
      int month = 0;
      int day = 0;
      int hour = 0;
      int minute = 0;
      int second = 0;

      int[] dateParts = readSASDate(reader);
      year = dateParts[0];
      month = dateParts[1];
      day = dateParts[2];

      if (reader.read() != -1)
         throw new java.io.IOException("Unexpected characters in LiteralDate");

      return createCalendar(parseNode, strVal, year, month - 1, day, hour, minute, second, tz);
   }

   /**
    * Reads exactly nDigits decimal digits and returns their value; it fails on end of input or on
    * a non-digit.
    */
   private static int readDigits(StringReader reader, int nDigits)
      throws IOException
   {
      int result = 0;
      int index = 1;

      // index starts at the place value of the first digit (4 digits give 1000) and drops by ten
      // after each digit. For example, 07 read as 2 digits gives 0*10 + 7*1 = 7.
      while (--nDigits > 0)
         index *= 10;

      while (index > 0)
      {
         int curInt;
         char curChar;

         if ((curInt = reader.read()) == -1
            || !Character.isDigit((curChar = (char) curInt)))
            throw new IOException("Unable to read " + nDigits + " digits");
         result += (Character.digit(curChar, 10) * index);
         index /= 10;
      }

      return result;
   }

   private static void readChar(StringReader reader, char expectedChar)
      throws IOException
   {
      // Consumes one character and fails unless it equals expectedChar; end of input (-1) also
      // fails.
      int curInt = reader.read();
      char curChar = (char) curInt;

      if (curInt == -1 || curChar != expectedChar)
         throw new IOException("Unable to read expected character "
            + expectedChar);
   }

   /**
    * Hands the lookup of a zone by id to SASDSTimeZoneCache.findCustom.
    */
   public static TimeZone findTimeZone(String id)
   {
      return SASDSTimeZoneCache.findCustom(id);
   }
}
