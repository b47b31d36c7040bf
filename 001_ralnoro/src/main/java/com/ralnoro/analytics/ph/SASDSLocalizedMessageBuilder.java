/*
 * Looks up message templates in the Resources bundle of a chosen class's package and fills them in
 * with MessageFormat. The constructors fix the bundle name and the class loader. The US,
 * default-locale and explicit-locale lookups all go through getBundle and then
 * getLocalizedMessage.
 */
package com.ralnoro.analytics.ph;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds messages from the Resources bundle of a given package.
 * 
 */
public class SASDSLocalizedMessageBuilder {

  private static final String NOT_FOUND_MESSAGE = "{} NOT FOUND";
  private static final String BUNDLE_NAME = ".Resources";
  private static final Logger _logger = LogManager
      .getLogger(SASDSLocalizedMessageBuilder.class);
  private final String _resourceBundleName;
  /**
   * When this is null, getBundle uses the ResourceBundle overload that takes no loader; the
   * no-argument constructor chooses this.
   */
  private ClassLoader _loader;

  public SASDSLocalizedMessageBuilder(Class<?> resourceBundlePackageClass, ClassLoader loader) {
    _loader = loader;
    _resourceBundleName = resourceBundlePackageClass.getPackage().getName()
        + BUNDLE_NAME;
  }

  public SASDSLocalizedMessageBuilder(Class<?> resourceBundlePackageClass) {
    this(resourceBundlePackageClass, resourceBundlePackageClass.getClassLoader());
  }

  public SASDSLocalizedMessageBuilder() {
    this(SASDSLocalizedMessageBuilder.class, null);
  }

  public String getUSMessage(String messageKey, Object... parameters) {

    return getLocalizedMessage(Locale.US, messageKey, parameters);
  }

  public String getDefaultMessage(String messageKey, Object... parameters) {

    return getLocalizedMessage(Locale.getDefault(), messageKey, parameters);
  }

  protected ResourceBundle getBundle(Locale locale) {

    if (_loader == null) {
      return ResourceBundle.getBundle(_resourceBundleName, locale);
    } else {
      return ResourceBundle.getBundle(_resourceBundleName, locale, _loader);
    }
  }

  public String getLocalizedMessage(Locale locale, String messageKey,
      Object... parameters) {
    ResourceBundle rb = getBundle(locale);
    // A missing key makes getString throw MissingResourceException instead of returning a
    // fallback.
    String template = rb.getString(messageKey);
    // With no parameters the template is returned as is, so quotes and braces stay literal; with
    // parameters, MessageFormat treats single quotes as escapes.
    if (parameters.length > 0) {
      return MessageFormat.format(template, parameters);
    } else {
      return template;
    }
  }
}
