package com.ralnoro.tap.integration.json.core;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Resource bundle for getting localized resource strings.
 *
 */
public final class RB extends RBBase {

	/**
	 * All lookups share one static instance bound to the "Resources" bundle.
	 */
	public RB() { 
		super("Resources"); 
	}
	
	/**
	 * The instance of <code>RB</code> used to access resources from the bundle.
	 */
	private static RB rb = new RB();
	
	/**
	 * Answer the localized resource string for the resource identified by classKey and subKey using the
	 * locale of the JVM.
	 * 
	 * @param classKey  
	 *     The base key to which <code>subKey</code> is appended.
	 * @param subKey
	 *     The sub key to append to <code>classKey</code>.
	 * 
     * @return 
     * 		The localized message.
     */
	public static String getStringResource(String classKey, String subKey) {
		// The keys are joined with no separator, so classKey must end with any delimiter the
		// bundle key needs.
		return RB.rb._getStringResource(classKey + subKey);
	}

	/**
	 * Answer the localized resource string for the resource identified by classKey and subKey using the
	 * specified locale.
	 * 
	 * @param classKey  
	 *     The base key to which <code>subKey</code> is appended.
	 * @param subKey
	 *     The sub key to append to <code>classKey</code>.
	 * @param locale
	 * 		The locale for which the resource string is to be loaded.
	 * 
     * @return 
     * 		The localized message.
     */
	public static String getStringResource(String classKey, String subKey, Locale locale) {
		return RB.rb._getStringResource(classKey + subKey, locale);
	}
	
	/**
	 * Answer the localized resource string for the resource identified by the key using the
	 * locale of the JVM.
	 * 
	 * @param key
	 *     The key of the identified resource.
	 * 
     * @return 
     * 		The localized resource string.
     */
	public static String getStringResource(String key) {
		return RB.rb._getStringResource(key);
	}
	
	/**
	 * Answer the localized resource string for the resource identified by the key using the
	 * specified locale.
	 * 
	 * @param key
	 *     The key of the identified resource.
	 * @param locale
	 * 		The locale for which the resource string is to be loaded.
	 * 
     * @return 
     * 		The localized resource string.
     */
	public static String getStringResource(String key, Locale locale) {
		return RB.rb._getStringResource(key, locale);
	}
	
	/**
	 * Answer the instance of <code>ResourceBundle</code> from which resources are accessed.
	 * @return The instance of <code>ResourceBundle</code> from which resources are accessed.
	 */
	public static ResourceBundle getResources() {
		return RB.rb._getResources();
	}
	
}
