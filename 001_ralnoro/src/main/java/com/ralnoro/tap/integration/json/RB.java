package com.ralnoro.tap.integration.json;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Looks up localized strings from the "Resources" bundle through one shared static instance.
 */
public final class RB extends RBBase
{
	private static RB rb = new RB();
	
	
	/**
	 * Constructs a new RB object.
	 */
	public RB()
	{
		super("Resources");
	}

	/**
	 * Get the string value for the passed key.  The class key will be
	 * prefixed to the sub key and this key will be looked up.
	 *
	 * @param classKey name of class whose string is to be looked up.
	 * @param subKey key of string to be looked up
	 * @return string from resource bundle for the passed key
	 */
	public static String getStringResource(String classKey, String subKey)
	{
		// The keys are joined with nothing in between, so "Foo" and "bar" look up "Foobar".
		return rb._getStringResource((classKey + subKey));
	}

	/**
	 * Get the string for the passed key in the passed locale.  The class key
	 * is prefixed to the sub key.
	 *
	 * @param classKey name of class whose string is to be looked up.
	 * @param subKey key of string to be looked up
	 * @param locale to be used to lookup string
	 * @return string from resource bundle for the passed key
	 */
	public static String getStringResource(String classKey, String subKey, Locale locale)
	{
		return rb._getStringResource((classKey + subKey), locale);
	}

	/**
	 * Get the string for the passed key.
	 *
	 * @param key of string to be looked up
	 * @return string from resource bundle for the passed key
	 */
	public static String getStringResource(String key)
	{
		return rb._getStringResource(key);
	}

	/**
	 * Get the string for the passed key in the passed locale.
	 *
	 * @param key of string to be looked up
	 * @param locale to be used to lookup string
	 * @return string from resource bundle for the passed key
	 */
	public static String getStringResource(String key, Locale locale)
	{
		return rb._getStringResource(key, locale);
	}

	/**
	 * Get the ResourceBundle for this class that can be used in the default
	 * locale.
	 * 
	 * @return the ResourceBundle for this class that can be used in the default
	 * locale.
	 */
	public static ResourceBundle getResources()
	{
		return rb._getResources();
	}
}
