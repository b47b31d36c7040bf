/*
 * Holds a base instant and a Calendar field, and turns a long count into a calendar date by adding
 * that many units of the field to the base.
 */
package com.ralnoro.rtdm.implementation.activity.xmlhttp.config;

import com.ralnoro.analytics.ph.common.util.SASDSTimeZoneCache;
import com.ralnoro.rtdm.implementation.activity.xmlhttp.xml.TCache;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.datatype.XMLGregorianCalendar;

public class LongToDateInfo implements Serializable
{
    private static final long serialVersionUID = -2000861153622653692L;
    private final XMLGregorianCalendar _offset;
    private final int _field;

    /**
     * The offset must be a lexical XML date or time that the DatatypeFactory accepts. Field names
     * match case-insensitively, and DAY is a synonym for DATE. A null or unknown name throws
     * IllegalArgumentException.
     */
    public LongToDateInfo(String offset, String field)
    {
	_offset = TCache.getDatatypeFactory().newXMLGregorianCalendar(offset);
	if ("YEAR".equalsIgnoreCase(field))
	{
	    _field = Calendar.YEAR;
	} else if ("MONTH".equalsIgnoreCase(field))
	{
	    _field = Calendar.MONTH;
	} else if ("DATE".equalsIgnoreCase(field))
	{
	    _field = Calendar.DATE;
	} else if ("DAY".equalsIgnoreCase(field))
	{
	    _field = Calendar.DATE;
	} else if ("HOUR".equalsIgnoreCase(field))
	{
	    _field = Calendar.HOUR;
	} else if ("MINUTE".equalsIgnoreCase(field))
	{
	    _field = Calendar.MINUTE;
	} else if ("SECOND".equalsIgnoreCase(field))
	{
	    _field = Calendar.SECOND;
	} else if ("MILLISECOND".equalsIgnoreCase(field))
	{
	    _field = Calendar.MILLISECOND;
	} else
	{
	    throw new IllegalArgumentException(field + " is not supported.");
	}
    }

    public XMLGregorianCalendar getOffset()
    {
	return _offset;
    }

    public int getField()
    {
	return _field;
    }

    public Calendar getCalendar(long lVal)
    {
	Calendar retVal = new GregorianCalendar(
		SASDSTimeZoneCache.utc());
	// Each call starts from a new calendar in the zone from SASDSTimeZoneCache.utc(), set to the
	// offset's instant, so calls share no state.
	retVal.setTimeInMillis(_offset.toGregorianCalendar().getTimeInMillis());
	// Calendar.add only takes an int, so add large values in chunks
	if (lVal > Integer.MAX_VALUE || lVal < -Integer.MAX_VALUE)
	{
	    // For lVal 5,000,000,000, count is 2 and the remainder is 705,032,706, so
	    // Integer.MAX_VALUE is added twice and then the remainder. Negative values work the same
	    // way, with a negative step and a negative remainder.
	    long count = lVal / Integer.MAX_VALUE;
	    lVal = lVal % Integer.MAX_VALUE;
	    int step = count < 0 ? -Integer.MAX_VALUE : Integer.MAX_VALUE;
	    for (long i = 0; i < Math.abs(count); i++)
	    {
		retVal.add(_field, step);
	    }
	}
	retVal.add(_field, new Long(lVal).intValue());
	return retVal;
    }

    @Override
    public String toString()
    {
	return "LongToDateInfo [_offset=" + _offset + ", _field=" + _field
		+ "]";
    }

}
