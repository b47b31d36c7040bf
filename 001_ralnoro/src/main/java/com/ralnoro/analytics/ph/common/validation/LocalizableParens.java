package com.ralnoro.analytics.ph.common.validation;

import java.util.Locale;

/**
 * A pair of brackets; i.e. for all locales this is either "[]" or "".  This
 * class only exists to help with the localization of informational messages.
 */
public class LocalizableParens
{
    /* ***********************************************************************
     * constructors
     * 
     * ***********************************************************************
     */

    /**
     * Create either a pair of brackets or an empty string.
     * 
     * @param hasParens
     * this flag indicates whether to create brackets or an empty string.
     */
    private LocalizableParens( boolean hasParens )
    {
        // The locale passed to getMessage is ignored; the output depends only on this flag.
        _hasParens = hasParens;
    }

    
    /* ***********************************************************************
     * instance methods
     * 
     * ***********************************************************************
     */

    /**
     * Get the message based on the flag used to create this instance.  Either
     * one of "[]" or "" is returned; the locale is not used.
     * 
     * @param locale
     * the requested locale
     * 
     * @return
     * either "[]" or "", depending on the flag used to create this instance.
     */
    public String getMessage( Locale locale )
    {
        // Both branches return the same text for every locale, so this value can be embedded in
        // localized messages without translation.
        return _hasParens ? "[]" : "";
    }
    

    /* ***********************************************************************
     * static methods
     * 
     * ***********************************************************************
     */

    /**
     * Create an instance of this class, symbolizing either brackets or an empty string.
     * 
     * @param hasParens
     * this flag indicates whether to create brackets or an empty string.
     * 
     * @return
     * a <code>LocalizableParens</code> instance.
     */
    public static LocalizableParens valueOf( boolean hasParens )
    {
        // Each call allocates a new instance; instances are immutable, so sharing them is
        // harmless.
        return new LocalizableParens( hasParens );
    }

    
    /* ***********************************************************************
     * instance fields
     * 
     * ***********************************************************************
     */

    private final boolean _hasParens;

}
