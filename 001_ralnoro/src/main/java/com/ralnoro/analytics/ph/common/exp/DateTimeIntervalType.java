/*
 * Defines a fixed set of interval kinds as shared constant instances, each holding an ordering
 * code, a display abbreviation and a category of time, day, year or none. A static table maps
 * accepted spellings to these constants, and getTypeForName looks a name up there;
 * DateTimeInterval uses it to resolve the letter part of a specifier such as "HOURS2.3". Through
 * isTime, the category decides whether DateTimeInterval defaults to seconds or days, and eq orders
 * kinds by code. The constructors are private, so only the constants below exist outside this
 * class, and callers compare them with ==.
 */
package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.analytics.ph.common.exp.ex.DateTimeIntervalFormatException;

import java.util.HashMap;
import java.util.Map;

public class DateTimeIntervalType
{

  /**
   * NONE and CONTINUOUS are separate objects with the same code and abbreviation: eq reports them
   * as equal but == does not, and the name table yields only NONE.
   */
  public static final DateTimeIntervalType NONE   = new DateTimeIntervalType(0,
          "CONTINUOUS=NONE", DateTimeIntervalType.TIME_CATEGORY_NONE);
  public static final DateTimeIntervalType CONTINUOUS = new DateTimeIntervalType(0,
          "CONTINUOUS=NONE", DateTimeIntervalType.TIME_CATEGORY_NONE);
  /**
   * OBS and NONE have the none category, so isTime, isDayBase and isYearBase are all false for
   * them; DateTimeInterval gives both OBS time units.
   */
  public static final DateTimeIntervalType OBS    = new DateTimeIntervalType(1, "OBS",
          DateTimeIntervalType.TIME_CATEGORY_NONE);

  /**
   * Codes grow with the length of the interval and leave gaps; eq relies on this, so a new kind
   * needs a code between its neighbours, e.g. HOUR (20) against DAY (25) gives -1.
   */
  public static final DateTimeIntervalType SECOND = new DateTimeIntervalType(10,
          "SECOND", DateTimeIntervalType.TIME_CATEGORY_TIME);
  public static final DateTimeIntervalType MINUTE = new DateTimeIntervalType(15,
          "MINUTE", DateTimeIntervalType.TIME_CATEGORY_TIME);
  public static final DateTimeIntervalType HOUR   = new DateTimeIntervalType(20, "HOUR",
          DateTimeIntervalType.TIME_CATEGORY_TIME);

  public static final DateTimeIntervalType DAY      = new DateTimeIntervalType(25,
          "DAY", DateTimeIntervalType.TIME_CATEGORY_DAY);
  public static final DateTimeIntervalType WEEKDAY  = new DateTimeIntervalType(27,
          "WEEKDAY", DateTimeIntervalType.TIME_CATEGORY_DAY);
  /**
   * BUSDAY and the other BUS kinds have no entry in the name table, so getTypeForName never
   * returns them; they are reachable only as constants.
   */
  public static final DateTimeIntervalType BUSDAY   = new DateTimeIntervalType(28,
          "BUSDAY", DateTimeIntervalType.TIME_CATEGORY_DAY);
  public static final DateTimeIntervalType BUSWEEK  = new DateTimeIntervalType(29,
          "BUSWEEK", DateTimeIntervalType.TIME_CATEGORY_DAY);
  public static final DateTimeIntervalType WEEK     = new DateTimeIntervalType(30,
          "WEEK", DateTimeIntervalType.TIME_CATEGORY_DAY);
  /**
   * TENDAY and the longer kinds belong to the year category, not the day one, so isDayBase is
   * false for them.
   */
  public static final DateTimeIntervalType TENDAY   = new DateTimeIntervalType(35,
          "TENDAY", DateTimeIntervalType.TIME_CATEGORY_YEAR);
  public static final DateTimeIntervalType BUSSEMIMON = new DateTimeIntervalType(38,
          "BUSSEMIMON", DateTimeIntervalType.TIME_CATEGORY_YEAR);
  public static final DateTimeIntervalType SEMIMON  = new DateTimeIntervalType(40,
          "SEMIMON", DateTimeIntervalType.TIME_CATEGORY_YEAR);
  public static final DateTimeIntervalType BUSMONTH = new DateTimeIntervalType(43,
          "BUSMONTH", DateTimeIntervalType.TIME_CATEGORY_YEAR);
  public static final DateTimeIntervalType MONTH    = new DateTimeIntervalType(45,
          "MONTH", DateTimeIntervalType.TIME_CATEGORY_YEAR);
  public static final DateTimeIntervalType BUSQTR   = new DateTimeIntervalType(48,
          "BUSQTR", DateTimeIntervalType.TIME_CATEGORY_YEAR);
  public static final DateTimeIntervalType QTR      = new DateTimeIntervalType(50,
          "QTR", DateTimeIntervalType.TIME_CATEGORY_YEAR);
  public static final DateTimeIntervalType BUSSEMIYR = new DateTimeIntervalType(53,
          "BUSSEMIYR", DateTimeIntervalType.TIME_CATEGORY_YEAR);
  public static final DateTimeIntervalType SEMIYEAR = new DateTimeIntervalType(55,
          "SEMIYEAR", DateTimeIntervalType.TIME_CATEGORY_YEAR);
  public static final DateTimeIntervalType BUSYEAR  = new DateTimeIntervalType(58,
          "BUSYEAR", DateTimeIntervalType.TIME_CATEGORY_YEAR);
  public static final DateTimeIntervalType YEAR     = new DateTimeIntervalType(60,
          "YEAR", DateTimeIntervalType.TIME_CATEGORY_YEAR);

  /**
   * Read only through intValue, which eq compares.
   */
  private final int m_legacyCode;
  private final String m_abbreviation;
  /**
   * One of the four TIME_CATEGORY values; it alone decides what isTime, isDayBase and isYearBase
   * return.
   */
  private final int m_timeCategory;

  /**
   * These are compile-time constants, so the instances declared above can use them even though
   * they appear later in the file.
   */
  private static final int TIME_CATEGORY_TIME = 0;
  private static final int TIME_CATEGORY_DAY = 1;
  private static final int TIME_CATEGORY_YEAR = 2;
  private static final int TIME_CATEGORY_NONE = 3;

  /**
   * Must stay above the static block: static initializers run in file order, and the block would
   * otherwise put into a null map.
   */
  private static Map<String, DateTimeIntervalType> m_nameToIntervalMap = new HashMap<String, DateTimeIntervalType>();

  /**
   * Gives code 0, no abbreviation and category 0, which equals TIME_CATEGORY_TIME, so such an
   * instance would report isTime() as true.
   */
  private DateTimeIntervalType()
  {
    m_legacyCode = 0;
    m_abbreviation = null;
    m_timeCategory = 0;
  }

  private DateTimeIntervalType(int legacyCode, String abbreviation,
          int timeCategory)
  {
    m_legacyCode = legacyCode;
    m_abbreviation = abbreviation;
    m_timeCategory = timeCategory;
  }

  static
  {
    // Several spellings map to one constant, e.g. "QTR", "QUARTERLY" and "QTRS" all give QTR; keys
    // must be upper case because getTypeForName upper-cases before lookup.
    m_nameToIntervalMap.put(new String("ANNUAL"), DateTimeIntervalType.YEAR);
    m_nameToIntervalMap.put(new String("ANNUALLY"), DateTimeIntervalType.YEAR);
    m_nameToIntervalMap.put(new String("ANNUALS"), DateTimeIntervalType.YEAR);
    m_nameToIntervalMap.put(new String("DAY"), DateTimeIntervalType.DAY);
    m_nameToIntervalMap.put(new String("DAILY"), DateTimeIntervalType.DAY);
    m_nameToIntervalMap.put(new String("DAYS"), DateTimeIntervalType.DAY);
    m_nameToIntervalMap.put(new String("HOUR"), DateTimeIntervalType.HOUR);
    m_nameToIntervalMap.put(new String("HOURLY"), DateTimeIntervalType.HOUR);
    m_nameToIntervalMap.put(new String("HOURS"), DateTimeIntervalType.HOUR);
    m_nameToIntervalMap.put(new String("HR"), DateTimeIntervalType.HOUR);
    m_nameToIntervalMap.put(new String("MONTH"), DateTimeIntervalType.MONTH);
    m_nameToIntervalMap
            .put(new String("MONTHLY"), DateTimeIntervalType.MONTH);
    m_nameToIntervalMap.put(new String("MONTHS"), DateTimeIntervalType.MONTH);
    m_nameToIntervalMap.put(new String("MON"), DateTimeIntervalType.MONTH);
    m_nameToIntervalMap.put(new String("MINUTE"), DateTimeIntervalType.MINUTE);
    m_nameToIntervalMap
            .put(new String("MINUTES"), DateTimeIntervalType.MINUTE);
    m_nameToIntervalMap.put(new String("MIN"), DateTimeIntervalType.MINUTE);
    m_nameToIntervalMap.put(new String("NONE"), DateTimeIntervalType.NONE);
    m_nameToIntervalMap.put(new String("OBJS"), DateTimeIntervalType.OBS);
    m_nameToIntervalMap.put(new String("QTR"), DateTimeIntervalType.QTR);
    m_nameToIntervalMap.put(new String("QUARTER"), DateTimeIntervalType.QTR);
    m_nameToIntervalMap
            .put(new String("QUARTERLY"), DateTimeIntervalType.QTR);
    m_nameToIntervalMap.put(new String("QUARTERS"), DateTimeIntervalType.QTR);
    m_nameToIntervalMap.put(new String("QTRLY"), DateTimeIntervalType.QTR);
    m_nameToIntervalMap.put(new String("QTRS"), DateTimeIntervalType.QTR);
    m_nameToIntervalMap.put(new String("SECOND"), DateTimeIntervalType.SECOND);
    m_nameToIntervalMap
            .put(new String("SECONDS"), DateTimeIntervalType.SECOND);
    m_nameToIntervalMap.put(new String("SEC"), DateTimeIntervalType.SECOND);
    m_nameToIntervalMap.put(new String("SEMIMONTH"),
            DateTimeIntervalType.SEMIMON);
    m_nameToIntervalMap.put(new String("SEMIMONTHLY"),
            DateTimeIntervalType.SEMIMON);
    m_nameToIntervalMap.put(new String("SEMIMONTHS"),
            DateTimeIntervalType.SEMIMON);
    m_nameToIntervalMap
            .put(new String("SEMIMON"), DateTimeIntervalType.SEMIMON);
    m_nameToIntervalMap.put(new String("SEMIYEAR"),
            DateTimeIntervalType.SEMIYEAR);
    m_nameToIntervalMap.put(new String("SEMIYEARLY"),
            DateTimeIntervalType.SEMIYEAR);
    m_nameToIntervalMap.put(new String("SEMIYEARS"),
            DateTimeIntervalType.SEMIYEAR);
    m_nameToIntervalMap.put(new String("SEMIYR"), DateTimeIntervalType.SEMIYEAR);
    m_nameToIntervalMap.put(new String("SEMIANNUAL"),
            DateTimeIntervalType.SEMIYEAR);
    m_nameToIntervalMap
            .put(new String("SEMIANN"), DateTimeIntervalType.SEMIYEAR);
    m_nameToIntervalMap.put(new String("TENDAY"), DateTimeIntervalType.TENDAY);
    m_nameToIntervalMap.put(new String("WEEK"), DateTimeIntervalType.WEEK);
    m_nameToIntervalMap.put(new String("WEEKLY"), DateTimeIntervalType.WEEK);
    m_nameToIntervalMap.put(new String("WEEKS"), DateTimeIntervalType.WEEK);
    m_nameToIntervalMap.put(new String("WEEKDAY"),
            DateTimeIntervalType.WEEKDAY);
    m_nameToIntervalMap.put(new String("WEEKDAYS"),
            DateTimeIntervalType.WEEKDAY);
    m_nameToIntervalMap.put(new String("YEAR"), DateTimeIntervalType.YEAR);
    m_nameToIntervalMap.put(new String("YEARLY"), DateTimeIntervalType.YEAR);
    m_nameToIntervalMap.put(new String("YEARS"), DateTimeIntervalType.YEAR);
    m_nameToIntervalMap.put(new String("YR"), DateTimeIntervalType.YEAR);

  }

  private int intValue()
  {
    return m_legacyCode;
  }

  protected String stringValue()
  {
    return m_abbreviation;
  }

  /**
   * Returns the abbreviation, so NONE and CONTINUOUS both print "CONTINUOUS=NONE".
   */
  public String toString()
  {
    return stringValue();
  }

  /**
   * Three-way comparison of codes: 0 when equal, -1 when this is the shorter kind, +1 otherwise;
   * e.g. YEAR.eq(MONTH) is +1 since 60 > 45.
   */
  protected int eq(DateTimeIntervalType rhs)
  {
    if (this.intValue() == rhs.intValue())
      return 0;
    return (this.intValue() < rhs.intValue()) ? -1 : +1;
  }

  public boolean isTime()
  {
    return this.m_timeCategory == TIME_CATEGORY_TIME;
  }

  public boolean isDayBase()
  {
    return this.m_timeCategory == TIME_CATEGORY_DAY;
  }

  public boolean isYearBase()
  {
    return this.m_timeCategory == TIME_CATEGORY_YEAR;
  }

  /**
   * Trims and upper-cases first, so " monthly" finds MONTH; an unknown name throws instead of
   * returning null, and a null name fails at trim.
   */
  protected static DateTimeIntervalType getTypeForName(String name)
          throws DateTimeIntervalFormatException
  {
    name = name.trim();
    name = name.toUpperCase();
    DateTimeIntervalType ret = m_nameToIntervalMap.get(name);
    if (null == ret)
      throw new DateTimeIntervalFormatException(
              "Interval type specifier not recognized");
    return ret;
  }

}
