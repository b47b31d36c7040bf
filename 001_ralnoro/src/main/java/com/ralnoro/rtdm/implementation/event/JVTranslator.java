/*
 * Converts between java.util.Calendar and javax.xml.datatype.XMLGregorianCalendar in both
 * directions, one value at a time or element by element over a list, using a single
 * DatatypeFactory built in the constructor. Null values map to null, so a converted list keeps its
 * size and order.
 */
package com.ralnoro.rtdm.implementation.event;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class JVTranslator {
  
  private final ObjectFactory _factory;
  
  // Created once and reused for all calendar conversions.
  private final DatatypeFactory _dataTypeFactory;
  
  /**
   * Construction fails with RDMAssertionException if no DatatypeFactory implementation can be
   * obtained.
   */
  public JVTranslator() {
    
    _factory = new ObjectFactory();
    try {
    _dataTypeFactory = DatatypeFactory.newInstance();
    } catch (DatatypeConfigurationException e) {
      throw new RDMAssertionException("Internal error: Could not configure JAXB", e);
    }
  }

  private XMLGregorianCalendar getCurrentTime() {
    return _dataTypeFactory.newXMLGregorianCalendar(new java.util.GregorianCalendar());
  }

  /**
   * "j" means "javax"
   */
  private XMLGregorianCalendar v2j(Calendar c) {
    if (c == null) {
      return null;
    }
    // The cast means only GregorianCalendar instances are accepted; another Calendar subclass
    // raises ClassCastException.
    return _dataTypeFactory.newXMLGregorianCalendar((GregorianCalendar) c);
  }
  
  private Calendar j2v(XMLGregorianCalendar c) {
    if (c == null) {
      return null;
    }
    java.util.Calendar retVal = c.toGregorianCalendar();
    retVal.getTimeInMillis(); // forces the calendar fields to be computed
    return retVal;
  }
  
  private List<XMLGregorianCalendar> v2j(List<Calendar> list) {
    List<XMLGregorianCalendar> retVal = new ArrayList<XMLGregorianCalendar> ();
    // The list itself must not be null; null elements come through as null entries.
    for(Calendar c : list) {
      retVal.add(v2j(c));
    }
    return retVal;
  }
  
  private List<java.util.Calendar> j2v(List<XMLGregorianCalendar> list) {
    List<java.util.Calendar> retVal = new ArrayList<java.util.Calendar> ();
    for(XMLGregorianCalendar c : list) {
      retVal.add(j2v(c));
    }
    return retVal;
  }

}
