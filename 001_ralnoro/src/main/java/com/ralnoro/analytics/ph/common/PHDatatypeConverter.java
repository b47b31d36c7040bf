package com.ralnoro.analytics.ph.common;

import jakarta.xml.bind.DatatypeConverter;

/**
 * This class is meant to provide a facade between the rest of RTDM code and
 * any library used to convert between XML and Java native types 
 *
 */
public class PHDatatypeConverter
{
   /**
    * Parse the string argument as a signed decimal Long. 
    * 
    * @param lexicalXSLong
    *       a string containing the long representation
    * @return 
    *       the signed long represented by the string argument
    */
   public static Long parseLong(String lexicalXSLong) 
   {
      // Boxes the primitive result; an unparsable string makes the library throw
      // NumberFormatException.
      return new Long(DatatypeConverter.parseLong(lexicalXSLong));
   }
   /**
    * Print a Java long value as a lexical XML Schema string.
    * @param val
    *       long value
    * @return
    *       XML string format of val
    */
   public static String printLong(Long val)
   {
      // Auto-unboxing makes a null val throw NullPointerException.
      return DatatypeConverter.printLong(val);
   }
   
   /**
    * Parse the string argument as a boolean value. 
    * 
    * @param lexicalXSDBoolean
    *       a string containing the boolean representation
    * @return
    *       the boolean represented by the string argument
    */
   public static Boolean parseBoolean(String lexicalXSDBoolean)
   {
      // Returns the library's result as is; the XSD lexical forms are true, false, 1 and 0.
      return DatatypeConverter.parseBoolean(lexicalXSDBoolean);
   }
   
   /**
    * Print a Java boolean value as a lexical XML Schema string.
    * 
    * @param val
    *       Boolean value
    * @return
    *       XML string format of val
    */
   public static String printBoolean(Boolean val)
   {
      // Auto-unboxing makes a null val throw NullPointerException.
      return DatatypeConverter.printBoolean(val);
   }

   /**
    * Converts a string containing a XSD representation of
    * xs:double to Double.
    *
    * @param lexicalXSDDouble
    *        A string containing a lexical representation of
    *        xs:double.
    *
    * @return
    *        A double derived from the XSD representation.
    */
   public static Double parseDouble(String lexicalXSDDouble)
   {
      // The lexical forms NaN, INF and -INF are accepted as well as decimal and exponent notation.
      return new Double(DatatypeConverter.parseDouble(lexicalXSDDouble));
   }

   /**
    * Converts from Double to a XSD representation that is
    * XSD compliant as xs:double. In addition to what is
    * allowed as XSD values the lexical representation can
    * have &quot;NaN&quot;, &quot;-Infinity&quot;,
    * &quot;Infinity&quot; special constants.
    *
    * @param val
    *       A Double value.
    *
    * @return
    *       The XSD compatible string representation of
    *       the value.
    */
   public static String printDouble(Double val)
   {
      // Auto-unboxing makes a null val throw NullPointerException.
      return DatatypeConverter.printDouble(val);
   }


}
