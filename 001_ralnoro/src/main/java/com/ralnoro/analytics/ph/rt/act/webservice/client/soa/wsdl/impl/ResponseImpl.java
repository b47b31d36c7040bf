/*
 * Reads typed values out of a SOAP response body by evaluating XPath expressions with XmlBeans.
 * Every public getter goes through getData, which collects the text of each selected node and uses
 * null for xsi:nil nodes. Scalar getters then pass through getSingleData, which allows at most one
 * match, while list getters map each entry through the matching converter. Converters pass null
 * through, so a missing or nil value comes back as null rather than an exception, while malformed
 * text raises the parsing exception of the target type. Date and calendar values share one static
 * ISO 8601 formatter.
 */
package com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.impl;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.util.ExtendedISO8601DateTimeFormat;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Response;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * Implementation of the internal WSDL Response object.
 * <p>
 *
 */
public class ResponseImpl implements Response
{

    /**
     * The body that all XPath queries run against; it is only assigned in the constructor, and
     * getData throws if it is null, so a null body fails on the first read rather than at
     * construction.
     */
    private XmlObject _soapBody;

    /**
     * Constructor.
     * <p>
     * &nbsp;&nbsp;&#8226;&nbsp;<em>soapBody</em> Reference to the soap body contained in the
     * web service response.
     */
    public ResponseImpl(
            XmlObject soapBody)
    {
        _soapBody = soapBody;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Response#getString(java.lang.String)
     */
    public String getString(String xpath)
    {
        // Returns null both when nothing matches and when the single match is nil, so callers
        // cannot tell those two cases apart.
        return getSingleData(xpath);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Response#getShort(java.lang.String)
     */
    public Short getShort(String xpath)
    {
        // Short.valueOf throws NumberFormatException for text outside the short range, e.g.
        // "40000", or for text with a decimal point such as "1.0".
        return toShort(getSingleData(xpath));
    }

    /* (non-Javadoc)
     * @see com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Response#getInteger(java.lang.String)
     */
    public Integer getInteger(String xpath)
    {
        return toInteger(getSingleData(xpath));
    }

    /* (non-Javadoc)
     * @see com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Response#getLong(java.lang.String)
     */
    public Long getLong(String xpath)
    {
        return toLong(getSingleData(xpath));
    }

    /* (non-Javadoc)
     * @see com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Response#getFloat(java.lang.String)
     */
    public Float getFloat(String xpath)
    {
        return toFloat(getSingleData(xpath));
    }

    /* (non-Javadoc)
     * @see com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Response#getDouble(java.lang.String)
     */
    public Double getDouble(String xpath)
    {
        return toDouble(getSingleData(xpath));
    }

    /* (non-Javadoc)
     * @see com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Response#getBoolean(java.lang.String)
     */
    public Boolean getBoolean(String xpath)
    {
        return toBoolean(getSingleData(xpath));
    }

    /* (non-Javadoc)
     * @see com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Response#getDate(java.lang.String)
     */
    public Date getDate(String xpath)
    {
        // Goes through toCalendar, so a date that does not parse surfaces as RTDMException, not
        // ParseException.
        return toDate(getSingleData(xpath));
    }

    /* (non-Javadoc)
     * @see com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Response#getCalendar(java.lang.String)
     */
    public Calendar getCalendar(String xpath)
    {
        return toCalendar(getSingleData(xpath));
    }

    /* (non-Javadoc)
     * @see com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Response#getBooleanArray(java.lang.String)
     */
    public List<Boolean> getBooleanArray(String xpath)
    {
        // Nil elements become null entries in the returned list; any other entry that is not "0",
        // "1" or "true" in some letter case comes back FALSE.
        return toBooleanArray(getData(xpath));
    }

    /* (non-Javadoc)
     * @see com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Response#getCalendarArray(java.lang.String)
     */
    public List<Calendar> getCalendarArray(String xpath)
    {
        return toCalendarArray(getData(xpath));
    }

    /* (non-Javadoc)
     * @see com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Response#getDateArray(java.lang.String)
     */
    public List<Date> getDateArray(String xpath)
    {
        return toDateArray(getData(xpath));
    }

    /* (non-Javadoc)
     * @see com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Response#getDoubleArray(java.lang.String)
     */
    public List<Double> getDoubleArray(String xpath)
    {
        return toDoubleArray(getData(xpath));
    }

    /* (non-Javadoc)
     * @see com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Response#getFloatArray(java.lang.String)
     */
    public List<Float> getFloatArray(String xpath)
    {
        return toFloatArray(getData(xpath));
    }

    /* (non-Javadoc)
     * @see com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Response#getIntegerArray(java.lang.String)
     */
    public List<Integer> getIntegerArray(String xpath)
    {
        return toIntegerArray(getData(xpath));
    }

    /* (non-Javadoc)
     * @see com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Response#getLongArray(java.lang.String)
     */
    public List<Long> getLongArray(String xpath)
    {
        return toLongArray(getData(xpath));
    }

    /* (non-Javadoc)
     * @see com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Response#getShortArray(java.lang.String)
     */
    public List<Short> getShortArray(String xpath)
    {
        return toShortArray(getData(xpath));
    }

    /* (non-Javadoc)
     * @see com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Response#getStringArray(java.lang.String)
     */
    public List<String> getStringArray(String xpath)
    {
        // The raw text list is returned unchanged, including null entries for nil elements and an
        // empty list when nothing matches.
        return getData(xpath);
    }

    private Short toShort(String value)
    {
        // A null means the element was absent or nil; it is passed through instead of being
        // parsed.
        if (value == null)
        {
            return null;
        }
        return Short.valueOf(value);
    }

    private Integer toInteger(String value)
    {
        if (value == null)
        {
            return null;
        }
        return Integer.valueOf(value);
    }

    private Long toLong(String value)
    {
        if (value == null)
        {
            return null;
        }
        return Long.valueOf(value);
    }

    private Float toFloat(String value)
    {
        if (value == null)
        {
            return null;
        }
        // XML Schema spells the infinities "INF" and "-INF"
        if (value.equals("INF"))
        {
            return Float.POSITIVE_INFINITY;
        }
        else if (value.equals("-INF"))
        {
            return Float.NEGATIVE_INFINITY;
        }
        // Any other text, including "NaN", goes to Float.valueOf, which also accepts Java
        // spellings such as "Infinity".
        return Float.valueOf(value);
    }

    private Double toDouble(String value)
    {
        if (value == null)
        {
            return null;
        }
        if (value.equals("INF"))
        {
            return Double.POSITIVE_INFINITY;
        }
        else if (value.equals("-INF"))
        {
            return Double.NEGATIVE_INFINITY;
        }
        else if (value.equals("NaN"))
        {
            return Double.NaN;
        }
        else
        {
            return Double.valueOf(value);
        }
    }

    private Boolean toBoolean(String value)
    {
        if (value == null)
        {
          return null;
        }
        // XML Schema booleans allow "0" and "1" besides "true" and "false"; the digits are matched
        // first because Boolean.valueOf would read "1" as false.
        if (value.equals("0"))
        {
            return Boolean.FALSE;
        }
        else if (value.equals("1"))
        {
            return Boolean.TRUE;
        }
        else
        {
            // Boolean.valueOf ignores case and yields false for any other text, so "yes" or ""
            // becomes FALSE rather than an error.
            return Boolean.valueOf(value);
        }
    }

    private Date toDate(String value)
    {
        if (value == null)
        {
            return null;
        }
        // The instant is taken from the parsed Calendar, so a time zone in the text changes which
        // instant results, but the zone itself is not kept on the Date.
        return toCalendar(value).getTime();
    }

    private Calendar toCalendar(String value)
    {
        if ( value == null )
            return null;

        try {
            // Parse failures are rethrown unchecked as RTDMException, so no caller of the getters
            // has to handle ParseException.
            return _dateTimeFormatter.parse(value);

        } catch (ParseException e) {
            throw new RTDMException(e);
        }
    }

    private List<Short> toShortArray(List<String> values)
    {
        // Each list conversion keeps the size and order of its input, so index i still refers to
        // the i-th selected node, and a null entry stays null.
        List<Short> tmp = new ArrayList<Short>();
        Iterator<String> iter = values.iterator();

        while (iter.hasNext()) {
            tmp.add(toShort(iter.next()));
        }

        return tmp;
    }

    private List<Integer> toIntegerArray(List<String> values)
    {
        List<Integer> tmp = new ArrayList<Integer>();
        Iterator<String> iter = values.iterator();

        while (iter.hasNext()) {
            tmp.add(toInteger(iter.next()));
        }

        return tmp;    }

    private List<Long> toLongArray(List<String> values)
    {
        List<Long> tmp = new ArrayList<Long>();
        Iterator<String> iter = values.iterator();

        while (iter.hasNext()) {
            tmp.add(toLong(iter.next()));
        }

        return tmp;
    }

    private List<Float> toFloatArray(List<String> values)
    {
        List<Float> tmp = new ArrayList<Float>();
        Iterator<String> iter = values.iterator();

        while (iter.hasNext()) {
            tmp.add(toFloat(iter.next()));
        }

        return tmp;
    }

    private List<Double> toDoubleArray(List<String> values)
    {
        List<Double> tmp = new ArrayList<Double>();
        Iterator<String> iter = values.iterator();

        while (iter.hasNext()) {
            tmp.add(toDouble(iter.next()));
        }

        return tmp;
    }

    private List<Boolean> toBooleanArray(List<String> values)
    {
        List<Boolean> tmp = new ArrayList<Boolean>();
        Iterator<String> iter = values.iterator();

        while (iter.hasNext()) {
            tmp.add(toBoolean(iter.next()));
        }

        return tmp;
    }

    private List<Date> toDateArray(List<String> values)
    {
        List<Date> tmp = new ArrayList<Date>();
        Iterator<String> iter = values.iterator();

        while (iter.hasNext()) {
            tmp.add(toDate(iter.next()));
        }

        return tmp;
    }

    private List<Calendar> toCalendarArray(List<String> values)
    {
        List<Calendar> tmp = new ArrayList<Calendar>();
        Iterator<String> iter = values.iterator();

        while (iter.hasNext()) {
            tmp.add(toCalendar(iter.next()));
        }

        return tmp;
    }

    private String getSingleData(String xpath)
    {
        List<String> items = getData(xpath);
        // An XPath that matches two elements, e.g. a repeated item, throws here rather than
        // picking one; the array getters are the way to read repeated elements.
        if (items.size() > 1) {
            throw new RTDMException(
                    "Xpath expression selects multiple paths which results in ambiguity.");
        } else if (items.isEmpty()) {
            // No match gives null, the same result as a single nil element.
            return null;
        } else {
            return items.get(0);
        }
    }

    private List<String> getData(String xpath)
    {
        List<String> dataList = new ArrayList<String>();
        // Checked on every call rather than in the constructor.
        if(_soapBody == null) {
            throw new RTDMException("No response body.");
        }
        // Initialised to an empty array so the variable is definitely assigned; the result of
        // selectPath replaces it before the loop runs.
        XmlObject[] selections = new XmlObject[0];
        try {
    
             // The expression is evaluated with the body as its context node; errors from XmlBeans
             // arrive as RuntimeException and are rewrapped as RTDMException.
             selections = _soapBody.selectPath(xpath);
        
        } catch (RuntimeException rte){
                throw new RTDMException(rte);
        }
        for (int i = 0; i < selections.length; i++) {
            XmlObject selection = selections[i];
            XmlCursor cursor = selection.newCursor();
            // Elements marked xsi:nil become null instead of an empty string, which lets the
            // converters return null instead of failing to parse "".
            if (cursor.getObject().isNil()){
                dataList.add(null);
            } else {
                dataList.add(cursor.getTextValue());
            }
            // Each cursor is disposed right after its text is read, so XmlBeans can release it
            // before the next selection.
            cursor.dispose();
        }
        return dataList;
    }

    /**
     * Declared static, so every response instance and every thread that reads dates uses this same
     * formatter object.
     */
    private static final ExtendedISO8601DateTimeFormat _dateTimeFormatter = new ExtendedISO8601DateTimeFormat();

}
