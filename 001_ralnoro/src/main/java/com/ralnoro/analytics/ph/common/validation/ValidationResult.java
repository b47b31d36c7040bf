package com.ralnoro.analytics.ph.common.validation;

import com.ralnoro.analytics.ph.common.exp.ParserException;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A ValidationResult represents the results of an operation that validates some part of the Process Flow model.
 * The ValidationResult class is abstract, and specific subclasses are used for specific validation types.
 *
 */
public abstract class ValidationResult implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    //===================
    //
    // INSTANCE VARIABLES
    // 
    //===================
    
    private final static String _fmtSuffix = ".fmt.txt";
    private final static String _bundleNameLeaf = ".Resources";
	
    private String _resourceBundleName;
    private String _keyName;
    private transient ClassLoader _loader;
    
    //============
    //
    // CONSTRUCTORS
    //
    //============
    /**
     * Creates a ValidationResult instance. 
     */
    public ValidationResult() {
    	// Messages then come from the Resources bundle in this class's own package, loaded without
    	// an explicit class loader.
    	this(ValidationResult.class, null);
    }
    
    /**
     * Creates a ValidationResult instance. 
     * 
     * Messages will be retrieved from the Resources.properties located in directory 
     * specified by calling getPackage().getName() on resourceBundlePackageClass. 
     * 
     * @param resourceBundlePackageClass The message Resources.properties will be there.
     */
    public ValidationResult(final Class<?> resourceBundlePackageClass) {
    	this(resourceBundlePackageClass, null);
    }
	
	/**
     * Creates a ValidationResult instance. 
     * 
     * Messages will be retrieved from the Resources.properties located in directory 
     * specified by calling getPackage().getName() on resourceBundlePackageClass. 
     * 
     * @param resourceBundlePackageClass The message Resources.properties will be there.
     * @param loader The ClassLoader that will be used to find Resources.properties
     */
    public ValidationResult(final Class<?> resourceBundlePackageClass,
    		                final ClassLoader loader) {
    	_loader = loader;
    	// The bundle name is the package of the given class plus ".Resources", for example
    	// "com.example.Resources"; a class in the default package would have no package to read
    	// here.
    	_resourceBundleName = resourceBundlePackageClass.getPackage().getName() + _bundleNameLeaf;
    	// The default key is the concrete subclass name plus ".fmt.txt", so each result type finds
    	// its own template without overriding anything.
    	_keyName = getClass().getName() + _fmtSuffix;
    }
	
	/**
	 * Sets the key name to use for the ResourceBundle lookup.
	 * 
	 * @param val The new key name to use when looking up the resource bundle
	 */
	public void setKeyName(final String val) {
		_keyName = val;
	}
    
    //===================
    //
    // MESSAGE FORMAT METHODS
    // 
    // The following methods are used to populate the message format in the next three methods.
    //===================
    /**
    * Gets the message parameters for the current flow validation result.
    * 
    * @return the message parameters for the current flow validation result. 
    */
    protected abstract List<Object> getMessageParameters();
    
    /**
     * Plain messages are always English, whatever the default locale is; getLocalizedMessage uses
     * the default locale instead.
     */
    public String getMessage() {
    	return getMessage(Locale.ENGLISH);
    }
    
    public String getLocalizedMessage() {
    	return getMessage(Locale.getDefault());
    }
    
    public String getMessage(final Locale locale) {
		
    	ResourceBundle rb;
    	
		// With no loader given, the bundle is found by the caller's class loader; a missing bundle
		// throws MissingResourceException from here, outside the try below.
		if (_loader == null) {
		    rb = ResourceBundle.getBundle(this._resourceBundleName, locale);
		} else {
			rb = ResourceBundle.getBundle(this._resourceBundleName, locale, _loader);
		}
	
		try {
		    String template = rb.getString(_keyName);
		    MessageFormat messageFormat = new MessageFormat(template, locale);

		    Object[] parameters = getMessageParameters().toArray();
		    //Perform an additional lookup of the result of each of the elements.
		    //For example if we're validating the type of a variable, then
		    //NUMBER will be localized to the string Number in the appropriate language.
		    for (int i = 0; i < parameters.length; i++) {
		    	// A DataTypes parameter is replaced by the text stored under its value() key in
		    	// the same bundle, so type names appear in the message language.
		    	if (parameters[i] instanceof DataTypes) {
		    		DataTypes typeValue = (DataTypes)parameters[i];
		    		String typeName = rb.getString(typeValue.value());
		    		parameters[i] = typeName;
		    	}
                // This check runs after the DataTypes swap, so a replaced parameter is already a
                // String and matches neither branch.
                if (parameters[i] instanceof ParserException) {
                	parameters[i] = ((ParserException)parameters[i]).getMessage(locale);
                } else if (parameters[i] instanceof LocalizableParens) {
                	parameters[i] = ((LocalizableParens)parameters[i]).getMessage(locale);
                }
		    }
		    return messageFormat.format(parameters);
		} catch (MissingResourceException e) {
		    // A missing template or missing type-name key still yields a readable line naming the
		    // key, with up to nine raw parameters; the parameters are not localized on this path.
		    return MessageFormat.format(this._keyName + " NOT FOUND. Parameters: {0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}",
			    getMessageParameters().toArray());
		}
	}

    @Override
    public String toString() {
    	return getMessage();
    }
}
