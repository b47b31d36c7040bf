package com.ralnoro.analytics.ph.common.validation;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Resource class for dealing with NLS resources.
 * <p>
 * Methods are provided to return the NLS string for various keys which access the bundle
 * directly or with a prefix attached to the key.
 */
public final class RB extends RBBase
{

	/* *******************************************************************************************
	 * static methods
	 * 
	 * *******************************************************************************************
	 */

	/**
	 * getStringResource(classKey, subKey): Returns translatable text constructed from the components of 
	 * a key value in the resource file: classKey + subKey.
	 * @param classKey  Initial component of key value
	 * @param subKey    Second component of key value.
	 * @return String   Returns text as a translatable string.
	 */
	public static String getStringResource( String classKey, String subKey )
	{
		// The two key parts are joined with no separator, so classKey must already end with any
		// delimiter the resource keys use.
		return rb._getStringResource( classKey + subKey );
	}

	/**
	 * getStringResource(classKey, subKey, locale): Returns translatable text constructed from the components of 
	 * a key value in the resource file: classKey + subKey.
	 * @param classKey  Initial component of key value
	 * @param subKey    Second component of key value.
	 * @param locale    Locale of the output string.
	 * @return String   Returns text as a translatable string.
	 */
	public static String getStringResource( String classKey, String subKey, Locale locale )
	{
		return rb._getStringResource( classKey + subKey, locale );
	}

	/**
	 * getStringResource(key): Returns translatable text from the resource file for a given key value.
	 * @param key       Desired key value.
	 * @return String   Returns text as a translatable string.
	 */
	public static String getStringResource( String key )
	{
		return rb._getStringResource( key );
	}

	/**
	 * getStringResource(key, locale): Returns translatable text from the resource file for a given key value.
	 * @param key       Desired key value.
	 * @param locale    Locale of the output string.
	 * @return String   Returns text as a translatable string.
	 */
	public static String getStringResource( String key, Locale locale )
	{
		return rb._getStringResource( key, locale );
	}

	/**
	 * Return a handle to the entire resource bundle.
	 */
	public static ResourceBundle getResources()
	{
		return rb._getResources();
	}

	/* *******************************************************************************************
	 * constructors
	 * 
	 * *******************************************************************************************
	 */

	/**
	 *  Class constructor.  Invoke RBBase constructor and provide it with the resource file base name.
	 */
	public RB()
	{
		// "Resources" is the bundle base name handed to RBBase; it is resolved relative to however
		// RBBase locates bundles.
		super( "Resources" );
	}

	/* *******************************************************************************************
	 * members
	 * 
	 * *******************************************************************************************
	 */

	/** Shared instance used by the static accessors. */
	private static RB rb = new RB();
}
