/*
 * Reads typed values back out of a response by XPath, either as one value or as a list. Dates can
 * be read as a Date or as a Calendar, and each scalar getter has a matching list getter of the
 * same element type.
 */
package com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public interface Response {
    public String getString(String xpath);
    public Short getShort(String xpath);
    public Integer getInteger(String xpath);
    public Long getLong(String xpath);
    public Float getFloat(String xpath);
    public Double getDouble(String xpath);
    public Boolean getBoolean(String xpath);
    public Date getDate(String xpath);
    public Calendar getCalendar(String xpath);
    
    public List<String> getStringArray(String xpath);
    public List<Short> getShortArray(String xpath);
    public List<Integer> getIntegerArray(String xpath);
    public List<Long> getLongArray(String xpath);
    public List<Float> getFloatArray(String xpath);
    public List<Double> getDoubleArray(String xpath);
    public List<Boolean> getBooleanArray(String xpath);
    public List<Date> getDateArray(String xpath);
    public List<Calendar> getCalendarArray(String xpath);
}
