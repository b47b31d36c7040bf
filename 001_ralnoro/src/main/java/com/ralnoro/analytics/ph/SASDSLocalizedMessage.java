package com.ralnoro.analytics.ph;

import java.util.Locale;

/**
 * Demarcates a class as able to produce US and localized messages.
 * 
 */
public interface SASDSLocalizedMessage {

  /**
   * Get the message for this object in the US locale.
   * 
   * @return the message for this object in en_US Locale.
   **/
  String getUSMessage();

  /**
   * Get the message for this object in the current default locale.
   * 
   * @return the localized message for this object.
   * */
  String getLocalizedMessage();
  
  /**
   * Get the message for this object in the specified locale.
   * 
   * @param locale the locale of the message
   * @return the localized message for this object.
   * */
  String getLocalizedMessage(Locale locale);
}
