package com.ralnoro.analytics.ph.common.exp;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * 
 * Class for accessing string resources
 */
public final class RB extends RBBase
{

	/**
	 * Constructor
	 */
	public RB()
	{
		// The resource bundle is looked up under the base name "Resources".
		super("Resources");		// The resources for this ResourceBundle must be in "Resources.properties"
	}

	/**
	 * Static method to access a string resource in the default locale.
	 * 
	 * @param classKey The prefix key, such as "JobRunManager.", of the string resource to be get.
	 * @param subKey The suffix key of the string resource to be get.
	 * 
	 * @return The String from properties file based on the Locale
	 * @throws MissingResourceException If either key is missing
	 */
	public static String getStringResource(String classKey, String subKey)
	{
		// Keys are joined directly, so the prefix must include its own separator, for example
		// "JobRunManager." plus the suffix.
		return rb._getStringResource(classKey + subKey);
	}

	/**
	 * Static method to access a string resource in the given Locale.
	 * 
	 * @param classKey The prefix key, such as "JobRunManager.", of the string resource to be get.
	 * @param subKey The suffix key of the string resource to be get.
	 * @param locale The locale used to get the resource
	 * 
	 * @return The String from properties file based on the Locale
	 * @throws MissingResourceException If either key is missing
	 */
	public static String getStringResource(String classKey, String subKey, Locale locale)
	{
		return rb._getStringResource(classKey + subKey, locale);
	}

	/**
	 * Static method to access a string resource in the default locale.
	 * 
	 * @param key The key part of the string resource
	 * @return The resource String
	 * @throws MissingResourceException If the key is missing
	 */
	public static String getStringResource(String key)
	{
		return rb._getStringResource(key);
	}

	/**
	 * Static method to access a string resource in the given locale.
	 * 
	 * @param key The key part of the string resource
	 * @param locale The locale used to get the resource
	 * 
	 * @return The resource String
	 * @throws MissingResourceException If the key is missing
	 */
	public static String getStringResource(String key, Locale locale)
	{
		return rb._getStringResource(key, locale);
	}

	/**
	 * Static method to get the resources
	 * 
	 * @return The resources in this class
	 */
	public static ResourceBundle getResources()
	{
		return rb._getResources();
	}

	// The one and only instance of this resource class
	private static RB rb = new RB();
}
