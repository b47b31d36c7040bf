// Stand-in for the maker's localizable exception: its message is a resource of a bundle, formatted with its arguments.
package com.ralnoro.text;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LocalizableException extends Exception {
    private static final long serialVersionUID = 1L;

    private String bundleName;
    private transient ClassLoader classLoader;
    private String resourceName;
    private Object[] messageArguments;

    /** @param message the message used when the bundle or resource can't be found */
    public LocalizableException(String message) {
        super(message);
    }

    public LocalizableException(String message, Throwable cause) {
        super(message, cause);
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public void setMessageArguments(Object[] messageArguments) {
        this.messageArguments = messageArguments;
    }

    @Override
    public String getMessage() {
        return getMessage(Locale.getDefault());
    }

    @Override
    public String getLocalizedMessage() {
        return getMessage(Locale.getDefault());
    }

    /** The bundle's resource formatted in the locale with the arguments; the plain message when there is none. */
    public String getMessage(Locale locale) {
        if (bundleName == null || resourceName == null) {
            return super.getMessage();
        }
        try {
            ResourceBundle bundle = classLoader == null ? ResourceBundle.getBundle(bundleName, locale)
                : ResourceBundle.getBundle(bundleName, locale, classLoader);
            String pattern = bundle.getString(resourceName);
            Object[] args = messageArguments == null ? new Object[0] : messageArguments;
            return new MessageFormat(pattern, locale).format(args);
        } catch (MissingResourceException e) {
            return super.getMessage();
        }
    }
}
