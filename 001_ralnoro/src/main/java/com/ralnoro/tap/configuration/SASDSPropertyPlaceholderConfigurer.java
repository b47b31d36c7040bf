/*
 * Resolves placeholders from properties that a ConfigLoader returns for a configuration name. It
 * falls back to Spring's resolution over the merged local properties and system properties. The
 * configuration name comes from a system property, then the merged properties, then a built-in
 * default. Each resolved value is recorded in a shared Properties object before it is decrypted.
 * The merged properties and the loader's properties are each loaded once and then kept, while the
 * url lookups reuse the name and loader without caching.
 */
package com.ralnoro.tap.configuration;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.util.RDMCipher;
import com.ralnoro.rtdm.smartobj.impl.SASDSVersion;
import com.ralnoro.tap.configuration.data.ConfigLoader;
import com.ralnoro.util.SasPasswordEncodingException;

import java.io.IOException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.core.Constants;

/**
 * Resolves placeholders from properties loaded through a {@link ConfigLoader}
 * before falling back to the standard resolution, and decrypts resolved values.
 */
public class SASDSPropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer {

	/**
	 * Default name of the property that selects which configuration the loader returns.
	 */
	private static final String CONFIGURATION_NAME_KEY_DEFAULT = "sasds.engine.configuration.name";
	private static final String CONFIGURATION_NAME_DEFAULT     = SASDSVersion.ENGINE_SERVER_NAME;

	private static final Logger _logger = LogManager.getLogger(SASDSPropertyPlaceholderConfigurer.class);

	/**
	 * Maps the constant names of the Spring superclass, such as its system-properties mode names,
	 * to their numbers.
	 */
	private static final Constants _constants = new Constants(PropertyPlaceholderConfigurer.class);

	private ConfigLoader _configLoader;

	private String       _configurationNameProperty = CONFIGURATION_NAME_KEY_DEFAULT;

	/**
	 * Filled on first use and then kept, so changes to locations or properties made afterwards are
	 * not seen.
	 */
	private Properties   _mergedProperties = null;

	private Properties   _loadedProperties = null;

	/**
	 * Final and shared: getProperties hands out this very instance, which gains an entry for each
	 * placeholder resolved.
	 */
	private final Properties _finalProperties = new Properties();

	public SASDSPropertyPlaceholderConfigurer() {
		super();
	}

	public SASDSPropertyPlaceholderConfigurer(ConfigLoader configLoader) {
		this();
		_configLoader = configLoader;
	}

	/**
	 * @return the configLoader
	 */
	public ConfigLoader getConfigLoader() {
		return _configLoader;
	}

	/**
	 * @param configLoader the configLoader to set
	 */
	public void setConfigLoader(ConfigLoader configLoader) {
		this._configLoader = configLoader;
	}

	/**
	 * @return the configurationNameProperty
	 */
	public String getConfigurationNameProperty() {
		return _configurationNameProperty;
	}

	/**
	 * @param configurationNameProperty the configurationNameProperty to set
	 */
	public void setConfigurationNameProperty(String configurationNameProperty) {
		this._configurationNameProperty = configurationNameProperty;
	}

	public Properties getProperties() {
		return _finalProperties;
	}

	protected Properties getMergedProperties() throws IOException {
		if (_mergedProperties == null) {
			_mergedProperties = mergeProperties();
		}

		return _mergedProperties;
	}

	protected String getConfigurationName() throws IOException {
		_logger.trace("Checking systemProperty for "+_configurationNameProperty);
		// A system property wins over file properties; if neither is set, the name falls back to
		// the engine server name constant.
		String configurationName = System.getProperty(_configurationNameProperty);
		if (configurationName == null) {
			_logger.trace("Checking property files for "+_configurationNameProperty);
			Properties props = getMergedProperties();
			configurationName = props.getProperty(_configurationNameProperty);
		}
		if (configurationName == null) {
			_logger.trace("Using default value for "+_configurationNameProperty+" "+CONFIGURATION_NAME_DEFAULT);
			configurationName = CONFIGURATION_NAME_DEFAULT;
		}

		return configurationName;
	}

	protected Properties getLoadedProperties() {
		if (_loadedProperties == null) {
			// Calls the overridable loadProperties, so a subclass can supply the set from a cache;
			// the result is kept for the life of the object.
			_loadedProperties = loadProperties();
		}
		return _loadedProperties;
	}

	protected Properties loadProperties() {
		Properties retVal =  new Properties();

		try {
			// A missing loader is raised here only to reach the catch below, which logs it and
			// falls back.
			if (_configLoader == null) { throw new NullPointerException("Config loader not set!"); }

			String configurationName = getConfigurationName();

			_logger.trace("Loading properties from config loader ["+configurationName+"]");
			retVal = _configLoader.getConfig(configurationName);
			_logger.debug("Loaded properties from config loader ["+configurationName+"]:"+retVal.toString());
		} catch (Exception e) {
			// If the loader is missing or getConfig throws, the empty Properties created above is
			// returned, and resolution falls back to local and system properties.
			_logger.warn("Could not load properties from loader. Continue with default values.", e);
		}

		return retVal;
	}



	@Override
	protected String resolvePlaceholder(String placeholder, Properties props, int systemPropertiesMode) {
		// Spring's superclass checks system properties before or after the two-argument
		// resolvePlaceholder below, depending on the mode. With the default fallback mode, a key
		// found by the loader wins over local values, and those win over system values. With
		// override mode, system values come first.
		String retVal = super.resolvePlaceholder(placeholder, props, systemPropertiesMode);
		if (retVal == null) {
			// An unresolvable key is left to the placeholder default and the ignore settings.
			return null;
		}
		// The raw value, before decryption, is what gets recorded.
		_finalProperties.setProperty(placeholder, retVal);
		_logger.trace("Resolved property "+placeholder+" as "+retVal);
		// Empty values skip decryption and are returned as they are. A value that cannot be
		// decrypted fails the whole resolution with RTDMException.
		if (retVal != null && retVal.length() > 0) {
			try {
				retVal = RDMCipher.decrypt(retVal);
			} catch (SasPasswordEncodingException e) {
				throw new RTDMException(e);
			}
		}
		return retVal;
	}

	protected String resolvePlaceholder(String placeholder, Properties props) {
		// Loader properties take precedence over the merged local ones passed in as props.
		String propVal = getLoadedProperties().getProperty(placeholder);
		if (propVal == null) {
			return super.resolvePlaceholder(placeholder, props);
		} else {
			return propVal;
		}
	}

	/**
	 * Mirrors the mode given to the superclass so resolveStringValue can pass it on; it starts at
	 * the same fallback default.
	 */
	private int _systemPropertiesMode = PropertyPlaceholderConfigurer.SYSTEM_PROPERTIES_MODE_FALLBACK;

	@Override
	public void setSystemPropertiesMode(int systemPropertiesMode) {
		super.setSystemPropertiesMode(systemPropertiesMode);
		_systemPropertiesMode = systemPropertiesMode;
	}

	@Override
	public void setSystemPropertiesModeName(String constantName) throws IllegalArgumentException {
		super.setSystemPropertiesModeName(constantName);
		// The superclass call runs first and rejects an unknown name before it is looked up here.
		_systemPropertiesMode = _constants.asNumber(constantName).intValue();
	}

	protected String resolveStringValue(String key) throws IOException {
		// The merged properties are built on the first call; an IOException from reading the
		// locations propagates to the caller.
		Properties props = getMergedProperties();
		return resolvePlaceholder(key, props, _systemPropertiesMode);
	}

	public String getUrl() {
		String retVal = null;

		try {
			if (_configLoader == null) { throw new NullPointerException("Config loader not set!"); }

			String configurationName = getConfigurationName();

			_logger.trace("Loading url from config loader ["+configurationName+"]");
			retVal = _configLoader.getUrl(configurationName);
			_logger.debug("Loaded url from config loader ["+configurationName+"]:"+retVal);
		} catch (Exception e) {
			_logger.warn("Could not load url from loader. Continue with default values.", e);
		}

		// Null when the loader is missing or fails; getInternalUrl below follows the same pattern.
		return retVal;
	}

	public String getInternalUrl() {
		String retVal = null;

		try {
			if (_configLoader == null) { throw new NullPointerException("Config loader not set!"); }

			String configurationName = getConfigurationName();

			_logger.trace("Loading internal url from config loader ["+configurationName+"]");
			retVal = _configLoader.getInternalUrl(configurationName);
			_logger.debug("Loaded internal url from config loader ["+configurationName+"]:"+retVal);
		} catch (Exception e) {
			_logger.warn("Could not load internal url from loader. Continue with default values.", e);
		}

		return retVal;
	}

}
