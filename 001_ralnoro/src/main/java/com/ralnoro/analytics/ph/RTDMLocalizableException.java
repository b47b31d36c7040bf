package com.ralnoro.analytics.ph;

import com.ralnoro.text.LocalizableException;

import java.util.Locale;

/**
 * Subclass of RTDMException which is localized.
 */
public class RTDMLocalizableException extends RTDMException {

    private static final long serialVersionUID = 1L;
  
    private final LocalizableException _exception;
  
    /**
     * Passed to the superclass and LocalizableException so a message exists even if the bundle
     * lookup fails.
     */
    static String _defaultMessage = "SAS Decision Services resource not found.";
  
    /**
     * Resource names are keys with this suffix, for example forwardingException.fmt.txt.
     */
    private static final String _fmtSuffix = ".fmt.txt";
    private static final String _bundleNameLeaf = ".Resources";

    /**
     * construct a new exception, using localbundle name based on the package 
     * of the passed class
     * 
     * @param bundlePackageClass specifies the resource bundle to be used when 
     *  locating the message to be formatted.
     * @param resourceKey key used to find the specific format string for 
     *  use in creating the exception's message with this bundle.
     */
    public RTDMLocalizableException(Class<? extends RTDMLocalizableException> bundlePackageClass, ResourceKey resourceKey) {
        // The message given here is only a fallback; getMessage is overridden to read from the
        // localizable delegate.
        super(_defaultMessage);
        _exception = new LocalizableException(_defaultMessage);
        _exception.setBundleName(getBundlePackage(bundlePackageClass));
        // The bundle is loaded through the given class's loader, so the Resources bundle must be
        // visible to it.
        _exception.setClassLoader(bundlePackageClass.getClassLoader());

        // With no key, the resource name comes from the runtime class, so a subclass needs a file
        // named like com.ralnoro.analytics.ph.Sub.fmt.txt.
        if (null == resourceKey) {
            _exception.setResourceName(getLeafClassName());
        } else {
            _exception.setResourceName(ResourceKeyToString(resourceKey));
        }
    }

    /**
     * construct a new exception, using localbundle name based on the package 
     * of the passed class
     * 
     * @param bundlePackageClass specifies the resource bundle to be used when 
     *  locating the message to be formatted.
     * @param resourceKey key used to find the specific format string for use 
     *  in creating the exception's message with this bundle.
     * @param msgArgs Array of data used for replacement in the string 
     */
    public RTDMLocalizableException(Class<? extends RTDMLocalizableException> bundlePackageClass, ResourceKey resourceKey, Object[] msgArgs) {
        this(bundlePackageClass, resourceKey);
        // Arguments must be set after the delegated constructor has created the delegate.
        setMessageArguments(msgArgs);
    }

    /**
     * construct a new exception, using localbundle name based on the package 
     * of the passed class
     * 
     * @param bundlePackageClass specifies the resource bundle to be used when 
     *  locating the message to be formatted.
     * @param resourceKey key used to find the specific format string for use 
     *  in creating the exception's message with this bundle.
     * @param cause instance of an exception to be used as the cause of this 
     *  exception.
     */
    public RTDMLocalizableException(Class<? extends RTDMLocalizableException> bundlePackageClass, ResourceKey resourceKey, Throwable cause) {
        // Mirrors the two-argument constructor but passes the cause both to this exception and to
        // the delegate.
        super(_defaultMessage, cause);
        _exception = new LocalizableException(_defaultMessage, cause);
        _exception.setBundleName(getBundlePackage(bundlePackageClass));
        _exception.setClassLoader(bundlePackageClass.getClassLoader());

        if (null == resourceKey) {
            _exception.setResourceName(getLeafClassName());
        } else {
            _exception.setResourceName(ResourceKeyToString(resourceKey));
        }
    }    
  
    /**
     *  construct a new exception, using localbundle name based on the 
     *  package of the passed class
     * 
     * @param bundlePackageClass specifies the resource bundle to be used 
     *  when locating the message to be formatted.
     * @param resourceKey key used to find the specific format string for 
     *  use in creating the exception's message with this bundle.
     * @param msgArgs Array of data used for replacement in the string 
     * @param cause instance of an exception to be used as the cause of this 
     *  exception.
     */
    public RTDMLocalizableException(Class<? extends RTDMLocalizableException> bundlePackageClass, ResourceKey resourceKey, Object[] msgArgs, Throwable cause) {
        this(bundlePackageClass, resourceKey, cause);
        // Same as setMessageArguments; the overridable method is not used here.
        _exception.setMessageArguments(msgArgs);
    }
  
    /**
     * Converts the passed ResourceKey into a formatter name by appending
     * .fmt.txt to the key name.
     */
    private String ResourceKeyToString(ResourceKey resourceKey) {
        return resourceKey.toString() + _fmtSuffix;
    }
  
    /**
     * set the message arguments
     *
     * @param messageArguments the message arguments to set
     */
    protected void setMessageArguments(Object[] messageArguments) {
        _exception.setMessageArguments(messageArguments);
    }
  
    /**
     * Get the message for the exception in English locale
     * 
     * @return exception message 
     */
    @Override
    public String getMessage() {
        // Always English, so logs stay in one language whatever the platform default.
        return _exception.getMessage(Locale.ENGLISH);
    }

    /**
     * Get the localized message for the exception in current default locale
     * 
     * @return exception message 
     */
    @Override
    public String getLocalizedMessage() {
        // Uses the JVM default locale at call time, not at construction.
        return _exception.getMessage(Locale.getDefault());
    }

    /**
     * Get the localized message for the exception in given locale.
     * 
     * @param locale
     * @return localized exception message
     */
    public String getMessage(Locale locale) {
        return _exception.getMessage(locale);    
    }

    /**
     * Retrieve SAS style localized resource message file name.
     * Each exception returns its runtime class name appended with the string
     * .fmt.txt.
     * 
     */
    private String getLeafClassName() {   
        // Uses the runtime class, not bundlePackageClass, so subclasses get their own resource
        // name.
        return getClass().getName() + _fmtSuffix;    
    }
  
    /*
     * Get the resource bundleName
     */
    private String getBundlePackage(Class cls) {
        // Example: a class in com.ralnoro.analytics.ph gives the bundle
        // com.ralnoro.analytics.ph.Resources. A class without a package object would cause a
        // NullPointerException here.
        return cls.getPackage().getName() + _bundleNameLeaf;
    }
}
