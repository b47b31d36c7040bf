package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.DateTimeIntervalFormatException;
import com.ralnoro.analytics.ph.common.util.TimeUnit;

/**
 * Class that represents the fields of date intervals, holding the distinction
 * between SAS date steppers like YEAR and time intervals like SECOND, along with
 * the multiple, the offset from start, and weekend days for type WEEKDAY.
 * 
 * A fully constructed object of this class doesn't have any information about a
 * specific date. It only describes the interval itself.
 * 
 */


public class DateTimeInterval
{
  //update the toString method when adding new fields

  private TimeUnit m_timeUnits;
  /**
   * Null until a parse or a setter assigns it, which is why fromString can test it to see whether
   * a "DT" or "T" prefix already chose seconds.
   */
  private DateTimeIntervalType m_type;
  private int m_multiple;
  private long m_offsetFromStart;
  private int m_nWeekdays;
  /**
   * Index 0 and 6 are flagged by default; set_weekendDays copies only as many entries as it is
   * given, so any others keep their old value.
   */
  private boolean[] m_weekendDays = new boolean[7];
  private String m_stringSpecifier;

  /**
   * Construct an interval from a text string specifier of a date interval
   * 
   * @param specifier
   *          The string specifier.
   * @throws DateTimeIntervalFormatException
   */
  public DateTimeInterval(String specifier)
          throws DateTimeIntervalFormatException
  {
    setDefaultValues();
    // Defaults must be in place first because fromString only overwrites the fields the specifier
    // mentions.
    fromString(specifier);
  }


  public DateTimeInterval()
  {
    setDefaultValues();
  }


  private void setDefaultValues()
  {
    // These are set so that, absent the user setting other values, an interval
    // of "MONTH" is
    // interpreted correctly.
    m_multiple = 1;
    m_offsetFromStart = 0;
    // These default to MON-FRI which seems like a better default than all weekdays.
    // Set all to non-weekends, and then flip SAT and SUN.
    m_nWeekdays = 5;
    m_weekendDays[0] = true;
    m_weekendDays[6] = true;
  }


  public DateTimeInterval(DateTimeInterval intvl)
  {
    // Runs setDefaultValues, although every field is then overwritten from intvl.
    this();

    m_timeUnits = intvl.m_timeUnits;
    m_type = intvl.m_type;
    m_multiple = intvl.m_multiple;
    m_offsetFromStart = intvl.m_offsetFromStart;
    m_nWeekdays = intvl.m_nWeekdays;
    m_stringSpecifier = intvl.m_stringSpecifier;

    // Copied element by element so the two objects never share one weekend array.
    for (int i = 0; i < m_weekendDays.length; ++i)
      m_weekendDays[i] = intvl.m_weekendDays[i];
  }


  public String toString()
  {
    String out = "{units:" + m_timeUnits + " intcode:"
            + m_type
            + " intper:" + m_multiple + " shiftper:" + m_offsetFromStart
            + " token:" + m_stringSpecifier + "}";
    return out;
  }


  /**
   * multiple
   */
  public void set_multiple(int multiple)
  {
    m_multiple = multiple;
  }


  public int get_multiple()
  {
    return m_multiple;
  }


  /**
   * How far past a beginning of any given unit of time is the point you
   * actually want to hit?
   * 
   * @param offsetFromStart
   */
  public void set_offsetFromStart(long offsetFromStart)
  {
    m_offsetFromStart = offsetFromStart;
  }


  public long get_offsetFromStart()
  {
    return m_offsetFromStart;
  }


  /**
   * @param type
   *          the type of interval
   */
  public void set_type(DateTimeIntervalType type)
  {
    m_type = type;
  }


  public DateTimeIntervalType get_type()
  {
    return m_type;
  }


  /**
   * Set the time units to use for this interval. Most of the time this class
   * uses a default rather than set explicitly.
   * 
   * @param timeUnits
   *          seconds, days or observations
   */
  public void set_timeUnits(TimeUnit timeUnits)
  {
    m_timeUnits = timeUnits;
  }


  public TimeUnit get_timeUnits()
  {
    return m_timeUnits;
  }


  /**
   * @return How many days of the week are weekdays. It starts at MON-FRI but
   *         can be changed through {@link #set_weekendDays(boolean[])}.
   */
  public int get_nWeekdays()
  {
    return m_nWeekdays;
  }


  /**
   * Set which day of the (assumed) seven-day week are non weekdays. Used only
   * for WEEKDAY type intervals.
   * 
   * @param weekendDays
   *          An array of booleans where true means the corresponding day is a
   *          weekend day - presumably an array with seven entries.
   * @throws DateTimeIntervalFormatException 
   */
  public void set_weekendDays(boolean weekendDays[]) throws DateTimeIntervalFormatException
  {
    // The count is rebuilt from only the entries passed in, so a shorter array can leave the count
    // out of step with untouched flags.
    m_nWeekdays = 0;

    for (int i = 0; i < weekendDays.length; ++i)
    {
      m_weekendDays[i] = weekendDays[i];
      if (m_weekendDays[i] == false)
        ++m_nWeekdays;
    }
    // The flags are already copied when this throws, so a rejected call still changes the object.
    if (m_nWeekdays == 0)
    {
      throw new DateTimeIntervalFormatException("No weekdays specified");
    }
  }


  /**
   * @return a copy of the weekend day flags
   * @see #set_weekendDays(boolean[])
   */
  public boolean[] get_weekendDays()
  {
    // A fresh array is returned so callers cannot change the internal flags.
    boolean[] weekendDays = new boolean[7];
    for (int i = 0; i < m_weekendDays.length; ++i)
      weekendDays[i] = m_weekendDays[i];

    return weekendDays;
  }


  /**
   * sets the string specification of this interval
   * 
   * @param stringSpecifier
   *          The precise interval setting used to construct this interval.
   */

  public void set_stringSpecifier(String stringSpecifier)
  {
    m_stringSpecifier = stringSpecifier;
  }


  public String get_stringSpecifier()
  {
    return m_stringSpecifier;
  }


  /**
   * Parses the string specifier to pick out the kind of unit, the multiple,
   * the offset from start and, for WEEKDAY, the weekend days.
   * <p>
   * Accepted forms:
   * 
   * <UL>
   * <LI>a bare number, taken as OBS with that number as multiple.
   * <LI>an interval name, optionally prefixed by "DT" or "T" to force seconds
   * <LI>an interval name followed by a multiple and optionally '.' and an
   * offset from start (HOURS2.3)
   * <LI>WEEKDAY followed by weekend day digits and 'W' (WEEKDAY17W)
   * </UL>
   * 
   * @param inpSpec
   *          The string specifier.
   * @throws DateTimeIntervalFormatException
   */
  private void fromString(String inpSpec)
          throws DateTimeIntervalFormatException
  {

    // For example, "DTHOUR2.3" gives seconds, HOUR, multiple 2 and offset 2, and "12" gives OBS
    // with multiple 12.
    String spec = inpSpec;
    int specLen = spec.length();

    m_stringSpecifier = spec;
    m_multiple = 1;

    // nNamePart: length of the leading name part
    // ndot: index of the '.', or negative one if none
    // nwotw: index of the 'W' or 'w', or negative one if none

    int specNdx;
    // scan
    for (specNdx = 0; specNdx < specLen; ++specNdx)
    {
      char ch = spec.charAt(specNdx);
      if (!Character.isLetter(ch))
        break;
    }
    // The name part ends at the first non-letter, so "HOURS2.3" splits into "HOURS" and "2.3".
    int nNamePart = specNdx;
    String intervalName = spec.substring(0, nNamePart);

    int nwotw = -1;
    int ndot = -1;
    // scan the rest
    for (; specNdx < specLen; ++specNdx)
    {
      char ch = spec.charAt(specNdx);
      switch (ch)
      {
      case '.':
        if (ndot != -1)
          throw new DateTimeIntervalFormatException(
                  "Multiple '.' specifiers");
        ndot = specNdx;
        break;
      case 'W':
      case 'w':
        // A 'W' after a '.' is rejected as well, so a weekend spec can never carry an offset.
        if (nwotw != -1 || ndot != -1)
          throw new DateTimeIntervalFormatException(
                  "Multiple 'w' specifiers");
        nwotw = specNdx;
        break;
      default:
        if (!Character.isDigit(ch))
          throw new DateTimeIntervalFormatException(
                  "Invalid numeric character");
        break;
      }
    }

    int[] numParts;

    // handle name-less case
    if (0 == nNamePart)
    {
      // A name-less spec is OBS, which has no weekend days, so any 'W' is invalid.
      if (nwotw >= 0)
        throw new DateTimeIntervalFormatException(
                "Invalid specifier for OBS");

      numParts = parseDotSeparatedNumber(spec, specLen, ndot);

      // OBS takes no offset, so only a bare count or "n." is accepted.
      if (numParts[1] != 0)
        throw new DateTimeIntervalFormatException(
                "Invalid specifier for OBS");

      m_timeUnits = TimeUnit.OBS;
      m_type = DateTimeIntervalType.OBS;
      m_multiple = numParts[0];
      return; // **** EARLY-OUT ****
    }

    // From here on the indexes are relative to the numeric tail; when there was no '.' or 'W' they
    // turn negative and still test as absent.
    spec = spec.substring(nNamePart);
    specLen -= nNamePart;
    ndot -= nNamePart;
    nwotw -= nNamePart;

    // Time-based prefixes force "seconds"
    if (intervalName.charAt(0) == 'D')
    {
      if (nNamePart > 1 && intervalName.charAt(1) == 'T')
      {
        intervalName = intervalName.substring(2);
        m_timeUnits =TimeUnit.SECONDS;
      }
    }
    else if (intervalName.charAt(0) == 'T')
    {
      // A leading "TE" is kept whole so that TENDAY is not read as time-prefixed "ENDAY"; a lone
      // "T" stays as it is and fails the length check below.
      if (nNamePart > 1 && intervalName.charAt(1) != 'E')
      {
        intervalName = intervalName.substring(1);
        m_timeUnits =TimeUnit.SECONDS;
      }
    }

    nNamePart = intervalName.length();

    // Pump out what looks ok. No other validation yet.
    if (nNamePart < 2)
      throw new DateTimeIntervalFormatException("Name too short");

    m_type = DateTimeIntervalType.getTypeForName(intervalName);

    // An explicit "DT" or "T" prefix wins over the units implied by the type.
    if (null != m_timeUnits)
    {
      // already set
    }
    else if (m_type == DateTimeIntervalType.NONE
            || m_type == DateTimeIntervalType.OBS)
    {
      m_timeUnits = TimeUnit.OBS;
    }
    else
    {
      m_timeUnits = m_type.isTime() ? TimeUnit.SECONDS : TimeUnit.DAYS;
    }

    if (m_type == DateTimeIntervalType.WEEKDAY)
    {
      parseWeekendSpec(this, spec, nwotw);
    }
    else if (nwotw >= 0)
    {
      throw new DateTimeIntervalFormatException(
              "Width specifier only allowed for type WEEKDAY");
    }
    else if (specLen != 0)
    {
      numParts = parseDotSeparatedNumber(spec, specLen, ndot);

      m_multiple = numParts[0];

      if (numParts[1] != 0)
      {
        // The offset is checked against the parsed multiple, e.g. YEAR2.24 is allowed and YEAR2.25
        // is not.
        checkOffsetFromStart(m_type, numParts[0], numParts[1]);

        // stored zero-based
        m_offsetFromStart = numParts[1] - 1;
      }
    }
  }

  /**
   * Returns {multiple, offset}; the multiple defaults to 1 when there are no digits before the
   * '.', and the offset is 0 when absent.
   */
  private static int[] parseDotSeparatedNumber(String spec,
          int specLen, int ndot) throws DateTimeIntervalFormatException
  {
    // Parse numbers
    int[] retParts = new int[2];
    retParts[0] = 1;
    retParts[1] = 0;

    // nNumPart1 digit parts for pre-dot
    int nNumPart1 = ndot >= 0 ? ndot : specLen;

    for (int i = 0; i < nNumPart1; ++i)
    {
      char ch = spec.charAt(i);
      if (!Character.isDigit(ch))
        throw new DateTimeIntervalFormatException(
                "Number expected");
    }

    if (nNumPart1 > 0)
    {
      // Parsed as int, so more digits than an int can hold throw NumberFormatException instead of
      // the format exception.
      Integer pv = new Integer(spec.substring(0, nNumPart1));
      retParts[0] = pv;
    }

    if (ndot < 0)
      return retParts; // **** EARLY-OUT ****

    // PARSE multiple and offset, as ###.###, or multiple plus offset from start

    int nNumPart2 = specLen - (ndot + 1);

    if (nNumPart2 <= 0)
      return retParts; // **** EARLY-OUT ****

    // nNumPart2 digit parts for post-dot
    for (int i = 0, j = ndot + 1; i < nNumPart2; ++i, ++j)
    {
      char ch = spec.charAt(j);
      if (!Character.isDigit(ch))
        throw new DateTimeIntervalFormatException(
                "Number expected");
    }

    Integer pv = new Integer(spec.substring((ndot + 1), (ndot
            + 1 + nNumPart2)));

    int offsetFromStart = (int) pv;

    // Zero is rejected because the offset is one-based; a 0 return would be confused with "no
    // offset".
    if (offsetFromStart < 1)
      throw new DateTimeIntervalFormatException(
              "Right value in x.y must be positive");

    retParts[1] = offsetFromStart;

    return retParts;
  }

  private static void checkOffsetFromStart(DateTimeIntervalType iType, int multiple,
          int offsetFromStart) throws DateTimeIntervalFormatException
  {
    if (offsetFromStart < 1)
      throw new DateTimeIntervalFormatException(
              "Invalid value for offset from start");

    // Largest value allowed is the multiple times the number of
    // months in one unit (or days for WEEK type)
    long factor;
    if (iType == DateTimeIntervalType.YEAR)
      factor = 12;
    else if (iType == DateTimeIntervalType.SEMIYEAR)
      factor = 6;
    else if (iType == DateTimeIntervalType.QTR)
      factor = 3;
    else if (iType == DateTimeIntervalType.WEEK)
      factor = 7;
    else
      factor = 1;

    if (offsetFromStart > (factor * multiple))
      throw new DateTimeIntervalFormatException(
              "Offset from start too large");
  }

  private static void parseWeekendSpec(DateTimeInterval interval,
          String spec, int numericNdx)
          throws DateTimeIntervalFormatException
  {
    int weekendSpec;

    // With no 'W', WEEKDAY keeps the default weekend; any digits before the missing 'W' are
    // ignored, not parsed as a multiple.
    if (numericNdx < 0)
      return; // ****** EARLY-OUT
    if (numericNdx == 0)
      throw new DateTimeIntervalFormatException("Too few weekend days");

    // At most six digits are allowed, so at least one day stays a weekday; repeated digits still
    // count towards this limit.
    if (numericNdx > 6)
      throw new DateTimeIntervalFormatException("Too many weekend days");

    boolean[] weekendDays = new boolean[7];

    // each digit before the 'W' names a weekend day, '1' being the first
    while (numericNdx > 0)
    {
      // Digits '1'..'7' map to indexes 0..6, so "17W" flags indexes 0 and 6, the same as the
      // default.
      weekendSpec = (spec.charAt(0) - '1');

      if (weekendSpec > 6 || weekendSpec < 0)
        throw new DateTimeIntervalFormatException(
                "Weekend specifier out of range");

      weekendDays[weekendSpec] = true;
      --numericNdx;
      spec = spec.substring(1);
    }

    interval.set_weekendDays(weekendDays);
  }
}
