/*
 * Looks up localized strings in the "Resources" bundle through a single static instance, and every
 * static method delegates to RBBase.
 */
package com.ralnoro.analytics.ph.rt;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

public final class RB extends RBBase
{
  private static RB rb = new RB();

  public RB()
  {
    super("Resources");
  }

  /**
   * The key is the class key and sub key joined with no separator. For example, "Foo" and ".title"
   * give "Foo.title".
   */
  public static String getStringResource(String classKey, String subKey)
  {
    return rb._getStringResource(classKey + subKey);
  }

  public static String getStringResource(String classKey, String subKey, Locale locale)
  {
    return rb._getStringResource(classKey + subKey, locale);
  }

  public static String getStringResource(String key)
  {
    return rb._getStringResource(key);
  }

  public static String getStringResource(String key, Locale locale)
  {
    return rb._getStringResource(key, locale);
  }

  public static ResourceBundle getResources()
  {
    return rb._getResources();
  }
}
