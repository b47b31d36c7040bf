/*
 * Gives static access to the "Resources" bundle through one shared RB instance, with each lookup
 * handed to the RBBase methods.
 */
package com.ralnoro.analytics.ph.common.util;

import com.ralnoro.util.RBBase;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Bundle for resources.
 */
public final class RB extends RBBase {
    private static RB rb = new RB();

    public RB() {
        super("Resources");
    }
    
    /**
     * The key is classKey and subKey joined with no separator, so any separator must be part of
     * one of them.
     */
    public static String getStringResource(String classKey, String subKey) {
        return rb._getStringResource(classKey + subKey);
    }

    public static String getStringResource(String classKey, String subKey, 
                                           Locale locale) {
        return rb._getStringResource(classKey + subKey, locale);
    }

    public static String getStringResource(String key) {
        return rb._getStringResource(key);
    }
    
    public static String getStringResource(String key, Locale locale) {
        return rb._getStringResource(key, locale);
    }

    public static ResourceBundle getResources() {
        return rb._getResources();
    }
}
