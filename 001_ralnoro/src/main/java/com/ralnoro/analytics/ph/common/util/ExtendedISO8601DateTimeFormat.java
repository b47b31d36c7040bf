package com.ralnoro.analytics.ph.common.util;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;

/**
 * <p>
 * Uses the Extended format of the ISO8601 standard to parse and format Date/Time values.
 * </p>
 */
public class ExtendedISO8601DateTimeFormat 
	extends Format
{
	private static final char UTC_CHAR = 'Z';
	private static final char DASH = '-';
	private static final char PLUS = '+';
	private static final char COLON = ':';
	private static final char DOT = '.';
	private static final char ZERO = '0';
	private static final char TIME_SEPARATOR = 'T';
	private static final String DATE_TIME_FORMAT_STRING = "yyyy-MM-dd'T'HH:mm:ss'.'SSS'Z'";

	/**
	 * <p>
	 * Constructs the ExtendedISO8601DateTimeFormat.
	 * </p>
	 */
	public ExtendedISO8601DateTimeFormat()
	{

	}

	/**
	 * <p>
	 * Parses the given String into a Calendar value based on the Extended format of the ISO8601 standard
	 * to parse and format Date/Time values with or without frac seconds.
	 * </p>
	 * 
	 * @param source
	 *            The String to parse
	 * 
	 * @exception ParseException
	 *                if the given date/time is unparseable
	 * 
	 * @return The parsed Calendar values
	 */
	public Calendar parse(
		String source)
		throws ParseException
	{
		// Parsing starts at index 0, so a failure leaves the index at 0, and that is what signals
		// an error below.
		ParsePosition pos = new ParsePosition(0);
		Calendar result = parse(source, pos);

		// A null result always leaves the index unchanged, so index 0 means failure.
		if (pos.getIndex() == 0) throw new ParseException("Unparseable date time: \"" + source + "\"", pos.getErrorIndex());

		return result;
	}

	/**
	 * <p>
	 * Parses the given String into a Calendar value based on the Extended format of the ISO8601 standard
	 * to parse and format Date/Time values with or without frac seconds.
	 * </p>
	 * 
	 * @param source
	 *            The String to parse
	 * @param parsePosition
	 *            The position of the String to begin and end and parse
	 * 
	 * @return The parsed Calendar
	 */
	public Calendar parse(
		String source,
		ParsePosition parsePosition)
	{
		// Non-lenient, so set() followed by time computation rejects impossible dates such as
		// 2021-02-30.
		Calendar c   = new GregorianCalendar();
		c.setLenient(false);
		NumberFormat nf = NumberFormat.getInstance();
		nf.setParseIntegerOnly(true);

		// Fields are set in UTC by default; an explicit offset replaces this zone further down.
		c.setTimeZone(SASDSTimeZoneCache.utcClone());
		// Milliseconds default to 0 when the text has no fraction.
		c.set(Calendar.MILLISECOND, 0);

		int sign = 1;
		int millisecond = 0;

		int timeZoneSign = 1;
		int timeZoneHour = 0;
		int timeZoneMinute = 0;

		int index;
		// A working position, so the caller's position is only advanced on success.
		ParsePosition p = new ParsePosition(parsePosition.getIndex());

		// Parse the 'YYYY' portion.
		index = p.getIndex();
		if (index == source.length()) return returnError(parsePosition, index);

		if (source.charAt(index) == DASH)
		{
			sign = -1;
			index++;
		}
		else if (source.charAt(index) == PLUS)
		{
			index++;
		}

		p.setIndex(index);

		if (sign == -1)
		{
			// A leading '-' means BC; year 0 is rejected below because the Gregorian eras have no
			// year zero.
			c.set(Calendar.ERA, GregorianCalendar.BC);
		}

		// At least four digits with no upper limit: "12345" is allowed, but five or more digits
		// may not begin with zero.
		int year = parseUnsignedIntegerField(nf, source, p, -1, 4);
		if (year == -1) return returnError(parsePosition, p.getErrorIndex());

		if ((p.getIndex() - index > 4) && (source.charAt(index) == ZERO)) return returnError(parsePosition, index);

		if (year == 0) return returnError(parsePosition, index);

		c.set(Calendar.YEAR, year);

		// Parse the 'MM' portion
		index = parseSeparator(source, p, DASH);
		// parseSeparator searches ahead with indexOf, so any text before the separator is skipped
		// rather than rejected.
		if (index == -1) return returnError(parsePosition, index);
		index = p.getIndex();

		int month = parseUnsignedIntegerField(nf, source, p, 2, 2);
		if (month == -1) return returnError(parsePosition, p.getErrorIndex());

		// Calendar months are 0-based, so text month 1 is stored as 0.
		if ((month - 1 < c.getActualMinimum(Calendar.MONTH)) || (month - 1 > c.getActualMaximum(Calendar.MONTH)))
		{
			return returnError(parsePosition, index);
		}

		c.set(Calendar.MONTH, month - 1);

		// Parse the 'DD' portion
		index = parseSeparator(source, p, DASH);
		if (index == -1) return returnError(parsePosition, index);
		index = p.getIndex();

		int day = parseUnsignedIntegerField(nf, source, p, 2, 2);
		if (day == -1) return returnError(parsePosition, p.getErrorIndex());

		// The maximum comes from the month and year already set, e.g. 29 for February 2024 and 28
		// for February 2023.
		if ((day < c.getActualMinimum(Calendar.DAY_OF_MONTH)) || (day > c.getActualMaximum(Calendar.DAY_OF_MONTH)))
		{
			return returnError(parsePosition, index);
		}

		c.set(Calendar.DAY_OF_MONTH, day);

		// Parse the 'hh' portion
		index = parseSeparator(source, p, TIME_SEPARATOR);
		if (index == -1) return returnError(parsePosition, index);
		index = p.getIndex();

		int hour = parseUnsignedIntegerField(nf, source, p, 2, 2);
		if (hour == -1) return returnError(parsePosition, p.getErrorIndex());

		if ((hour < c.getActualMinimum(Calendar.HOUR_OF_DAY)) || (hour > c.getActualMaximum(Calendar.HOUR_OF_DAY)))
		{
			return returnError(parsePosition, index);
		}

		c.set(Calendar.HOUR_OF_DAY, hour);

		// Parse the 'mm' portion
		index = parseSeparator(source, p, COLON);
		if (index == -1) return returnError(parsePosition, index);
		index = p.getIndex();

		int minute = parseUnsignedIntegerField(nf, source, p, 2, 2);
		if (minute == -1) return returnError(parsePosition, p.getErrorIndex());

		if ((minute < c.getActualMinimum(Calendar.MINUTE)) || (minute > c.getActualMaximum(Calendar.MINUTE)))
		{
			return returnError(parsePosition, index);
		}

		c.set(Calendar.MINUTE, minute);

		// Parse the 'ss' portion
		index = parseSeparator(source, p, COLON);
		if (index == -1) return returnError(parsePosition, index);
		index = p.getIndex();

		int second = parseUnsignedIntegerField(nf, source, p, 2, 2);
		if (second == -1) return returnError(parsePosition, p.getErrorIndex());

		if ((second < c.getActualMinimum(Calendar.SECOND)) || (second > c.getActualMaximum(Calendar.SECOND)))
		{
			return returnError(parsePosition, index);
		}

		c.set(Calendar.SECOND, second);

		// Check for the '.S' or 'Z' portion
		index = p.getIndex();
		if (source.length() == index) return returnValue(c, parsePosition, p);

		char ch = source.charAt(index);
		if (ch == DOT)
		{
			p.setIndex(p.getIndex() + 1);

			index = p.getIndex();

			// Read at most three fraction digits as milliseconds
			millisecond = parseUnsignedIntegerField(nf, source.substring(0, Math.min(index + 3, source.length())), p, 3, 0);
			if (millisecond == -1) return returnError(parsePosition, p.getErrorIndex());
			for (int d = p.getIndex() - index; d < 3; d++) millisecond *= 10;

			c.set(Calendar.MILLISECOND, millisecond);

			// Skips extra fraction digits; a non-digit other than a zone marker ends parsing
			// successfully at that character.
			for (int i = p.getIndex(); i < source.length(); i++)
			{
				ch = source.charAt(i);
				p.setIndex(i);

				if (ch == UTC_CHAR || ch == PLUS || ch == DASH)
				{
					break;
				}

				if (!Character.isDigit(ch))
				{
					return returnValue(c, parsePosition, p);
				}
			}
		}

		// Check for the '+' or '-' portion and nothing else
		if (ch == DASH || ch == PLUS)
		{
			timeZoneSign = ch == DASH ? -1 : 1;
			p.setIndex(p.getIndex() + 1);

			index = p.getIndex();

			timeZoneHour = parseUnsignedIntegerField(nf, source, p, 2, 2);
			if (timeZoneHour == -1) return returnError(parsePosition, p.getErrorIndex());

			// Offsets range from -14:00 to +14:00.
			if ((timeZoneHour < 0) || (timeZoneHour > 14))
			{
				return returnError(parsePosition, index);
			}

			index = parseSeparator(source, p, COLON);
			if (index == -1) return returnError(parsePosition, index);

			index = p.getIndex();

			timeZoneMinute = parseUnsignedIntegerField(nf, source, p, 2, 2);
			if (timeZoneMinute == -1) return returnError(parsePosition, p.getErrorIndex());

			if ((timeZoneMinute < 0) || (timeZoneMinute > 59))
			{
				return returnError(parsePosition, index);
			}

			// Example: "+05:30" gives 1 * ((5 * 60 + 30) * 60) * 1000 = 19800000 ms.
			int rawOffset = timeZoneSign * ((timeZoneHour * 60 + timeZoneMinute) * 60) * 1000;
			c.setTimeZone(new SimpleTimeZone(rawOffset, "RTDMZone"));

			return returnValue(c, parsePosition, p);
		}
		else if (ch == UTC_CHAR)
		{
			p.setIndex(p.getIndex() + 1);
		}
		// With no zone, or with 'Z', the UTC zone set earlier is kept; any other trailing
		// character is left unparsed.
		return returnValue(c, parsePosition, p);
	}

	/**
	 * Formats the given date into a string in a dateTime format
	 * @param date the date to format
	 * @return The formatted string
	 */
	public final String format(
		Calendar date)
	{
		return format(date, new StringBuffer(), new FieldPosition(0)).toString();
	}

	/**
	 * Formats a Calendar into a date/time string.
	 * 
	 * @param date
	 *            the time value to be formatted into a time string.
	 * @param toAppendTo
	 *            the string buffer for the returning time string.
	 * @param pos
	 *            the formatting position.
	 */
	public StringBuffer format(
		Calendar date,
		StringBuffer toAppendTo,
		FieldPosition pos)
	{
		// Format the time in UTC
		DateFormat df = new SimpleDateFormat(DATE_TIME_FORMAT_STRING);
		// Output is always rendered in UTC with a literal 'Z', whatever zone the input Calendar
		// has.
		df.setCalendar(new GregorianCalendar(SASDSTimeZoneCache.utcClone()));
		return toAppendTo.append(df.format(date.getTime()));
	}

	/**
	 * <p>
	 * Formats a Object into a date/time string using @see format(Calendar date, StringBuffer toAppendTo, FieldPosition pos).
	 * </p>
	 *
	 * @param obj
	 *            The Calendar object to convert to a String
	 * @param toAppendTo
	 *            The StringBuffer to append to
	 * @param pos
	 *            The current location in the StringBuffer
	 *
	 * @return The StringBuffer with the Calendar appended to it
	 */
	@Override
	public StringBuffer format(
		Object obj,
		StringBuffer toAppendTo,
		FieldPosition pos)
	{
		// A non-Calendar argument throws ClassCastException.
		return format((Calendar) obj, toAppendTo, pos);
	}

	/**
	 * <p>
	 * Parses the given String into a Calendar. @see parse(String source, ParsePosition parsePosition).
	 * </p>
	 * 
	 * @param source
	 *            Is the String to parse
	 * @param pos
	 *            Is the current position to parse at
	 * 
	 * @return The Calendar from the parsed String
	 */
	@Override
	public Object parseObject(
		String source,
		ParsePosition pos)
	{
		return parse(source, pos);
	}

	/**
	 * -1 marks failure, which works because only non-negative values are accepted; -1 for either
	 * size disables that limit.
	 */
	private int parseUnsignedIntegerField(
		NumberFormat nf,
		String source,
		ParsePosition parsePosition,
		int maxFieldSize,
		int minFieldSize)
	{
		int index = parsePosition.getIndex();

		// NumberFormat is locale-dependent and may accept grouping characters; only integer
		// parsing is enabled.
		Number n = nf.parse(source, parsePosition);
		if ((parsePosition.getIndex() == index) || (n == null))
		{
			parsePosition.setErrorIndex(index);
			return -1;
		}

		if ((minFieldSize != -1) && (parsePosition.getIndex() - index < minFieldSize))
		{
			parsePosition.setErrorIndex(index);
			return -1;
		}
		else if ((maxFieldSize != -1) && (parsePosition.getIndex() - index > maxFieldSize))
		{
			parsePosition.setErrorIndex(index);
			return -1;
		}

		return n.intValue();
	}

	private int parseSeparator(
		String source,
		ParsePosition parsePosition,
		char separator)
	{
		int i = source.indexOf(separator, parsePosition.getIndex());
		if (i == -1)
		{
			parsePosition.setErrorIndex(parsePosition.getIndex());
		}
		else
		{
			parsePosition.setIndex(i + 1);
		}

		return i;
	}

	private Calendar returnValue(
		Calendar c,
		ParsePosition parsePosition,
		ParsePosition currentParsePosition)
	{
		parsePosition.setIndex(currentParsePosition.getIndex());
		
		// Access the time so the calendar fields get recomputed
		c.getTimeInMillis();
		return c;
	}

	private Calendar returnError(
		ParsePosition parsePosition,
		int index)
	{
		parsePosition.setErrorIndex(index);

		return null;
	}
}
