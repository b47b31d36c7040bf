/*
 * Exposes a SASDSPropertyPlaceholderConfigurer as a plain configuration object. Its setters and
 * getters forward to one delegate, and resolveStringValue resolves a single key through it,
 * including the loader lookup and decryption. Subclasses choose the delegate type by overriding
 * createDelegate and reach the delegate again through getDelegate.
 */
package com.ralnoro.tap.configuration;

import com.ralnoro.tap.configuration.data.ConfigLoader;

import java.io.IOException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.core.io.Resource;
import org.springframework.util.PropertiesPersister;

/**
 * Loads configuration properties through a
 * {@link SASDSPropertyPlaceholderConfigurer} delegate.
 */
public class SASDSConfig {
	
	private static final Logger _logger = LogManager.getLogger(SASDSConfig.class);
	
	/**
	 * Initialized while the object is being constructed, so an overriding createDelegate runs
	 * before the subclass's own fields are set and must not depend on them. The delegate is fixed
	 * for the life of the object.
	 */
	private final SASDSPropertyPlaceholderConfigurer _delegate = createDelegate();
	
	protected SASDSPropertyPlaceholderConfigurer createDelegate() {
		return new SASDSPropertyPlaceholderConfigurer();
	}
	
	public String resolveStringValue(String key) throws IOException {
		// Treats key as a placeholder name, not as a string containing placeholders, and returns
		// its decrypted value, or null if it stays unresolved.
		return _delegate.resolveStringValue(key);
	}
	
	public Object resolveObjectFromClass(String className) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		// Loads the class with Class.forName through this class's loader and creates it with its
		// no-argument constructor; checked failures propagate to the caller.
		return Class.forName(className).newInstance();
	}
	
	protected SASDSPropertyPlaceholderConfigurer getDelegate() {
		return _delegate;
	}
	
    public ConfigLoader getConfigLoader() {
    	return _delegate.getConfigLoader();
    }

	public String getConfigurationNameProperty() {
		return _delegate.getConfigurationNameProperty();
	}

	public int getOrder() {
		return _delegate.getOrder();
	}

	public void setConfigLoader(ConfigLoader configLoader) {
		_delegate.setConfigLoader(configLoader);
	}

	public void setConfigurationNameProperty(String configurationNameProperty) {
		_delegate.setConfigurationNameProperty(configurationNameProperty);
	}
	
	public Properties getProperties() {
		// Returns the delegate's record of placeholders resolved so far, holding values before
		// decryption; it grows as resolutions happen.
		return _delegate.getProperties();
	}

	public void setFileEncoding(String encoding) {
		_delegate.setFileEncoding(encoding);
	}

	public void setIgnoreResourceNotFound(boolean ignoreResourceNotFound) {
		_delegate.setIgnoreResourceNotFound(ignoreResourceNotFound);
	}

	public void setIgnoreUnresolvablePlaceholders(boolean ignoreUnresolvablePlaceholders) {
		_delegate.setIgnoreUnresolvablePlaceholders(ignoreUnresolvablePlaceholders);
	}

	public void setLocalOverride(boolean localOverride) {
		_delegate.setLocalOverride(localOverride);
	}

	public void setLocation(Resource location) {
		_delegate.setLocation(location);
	}

	public void setLocations(Resource[] locations) {
		_delegate.setLocations(locations);
	}

	public void setNullValue(String nullValue) {
		_delegate.setNullValue(nullValue);
	}

	public void setOrder(int order) {
		_delegate.setOrder(order);
	}

	public void setProperties(Properties properties) {
		_delegate.setProperties(properties);
	}

	public void setPropertiesArray(Properties[] propertiesArray) {
		_delegate.setPropertiesArray(propertiesArray);
	}

	public void setPropertiesPersister(PropertiesPersister propertiesPersister) {
		_delegate.setPropertiesPersister(propertiesPersister);
	}

	public void setSearchSystemEnvironment(boolean searchSystemEnvironment) {
		_delegate.setSearchSystemEnvironment(searchSystemEnvironment);
	}

	public void setSystemPropertiesMode(int systemPropertiesMode) {
		// The delegate also remembers this mode, so resolveStringValue uses the same mode as
		// normal placeholder processing.
		_delegate.setSystemPropertiesMode(systemPropertiesMode);
	}

	public void setSystemPropertiesModeName(String constantName) throws IllegalArgumentException {
		_delegate.setSystemPropertiesModeName(constantName);
	}

	public void setValueSeparator(String valueSeparator) {
		_delegate.setValueSeparator(valueSeparator);
	}
	
	public String getUrl() {
		// Goes to the delegate's url lookup, which returns null when the loader is missing or
		// fails.
		return _delegate.getUrl();
	}
	
	public String getInternalUrl() {
		return _delegate.getInternalUrl();
	}

}
