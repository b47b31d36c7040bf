package com.ralnoro.rtdm.implementation.activity.sasactivity;

import com.ralnoro.analytics.ph.common.exp.DS2.DS2ActivityReader;
import com.ralnoro.analytics.ph.common.exp.DS2.DS2CompiledPackage;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;

/**
 * This class converts pure DS2 to standard DS2 Activity Format, or activity definition
 */
public class SASActivityGenerator {

  /**
   * Converts the supplied DS2 code to a RTDM DS2 Activity Definition.
   * 
   * @param finalActivityName
   *        The name to give the activity definition; if null, the name read
   *        from the DS2 package is kept.
   * @param ds2Code
   *        The SAS DS2 package to convert to an Activity
   * @return An ActivityDefinition representing the DS2 package found in the
   *         supplied code.
   */
  public static ActivityDefinition generateActivity(String finalActivityName, String ds2Code) {

    // The DS2 package is compiled from source on every call. Nothing is cached.
    DS2CompiledPackage pkg = new DS2CompiledPackage(ds2Code);
    DS2ActivityReader reader = new DS2ActivityReader();
    ActivityDefinition actDef = reader.read(pkg);

    if (null != finalActivityName) {
      actDef.setName(finalActivityName);
    }
    return actDef;
  }
}
