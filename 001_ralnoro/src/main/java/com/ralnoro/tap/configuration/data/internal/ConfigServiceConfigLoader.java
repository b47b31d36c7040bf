/*
 * Resolves configuration properties and an application's external and internal URLs by asking a
 * configuration service client about the named entry. Each method does one lookup on the service
 * and logs before and after at trace level. Properties come from the service's settings call. Both
 * URLs come from the registration of the application that the service returns.
 */
package com.ralnoro.tap.configuration.data.internal;

import com.ralnoro.svcs.config.client.Application;
import com.ralnoro.svcs.config.client.ConfigurationServiceInterface;
import com.ralnoro.tap.configuration.data.ConfigLoader;

import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class ConfigServiceConfigLoader implements ConfigLoader {
	private final Logger _logger = LogManager.getLogger(ConfigServiceConfigLoader.class);
	
	/**
	 * Spring fills this field by injection when the no-argument constructor is used, and the other
	 * constructor sets it directly. If neither happens, every lookup throws NullPointerException.
	 */
	@Autowired
	protected ConfigurationServiceInterface _configurationService;
	
	public ConfigServiceConfigLoader() {
		super();
	}

	public ConfigServiceConfigLoader(final ConfigurationServiceInterface configurationService) {
		super();

		_configurationService = configurationService;
	}
	
	@Override
	public Properties getConfig(final String name) {
		// The guard means the message string is built only when trace logging is enabled.
		if (_logger.isTraceEnabled()) {
			_logger.trace("Loading configuration properties from [" + name + "] through configuration service.");
		}
		
		final Properties retVal = _configurationService.getSettings(name);
		
		if (_logger.isTraceEnabled()) {
			_logger.trace("Loaded configuration[" + name + "]:" + retVal);
		}
		
		return retVal;
	}
	
	@Override
	public String getUrl(final String name) {
		if (_logger.isTraceEnabled()) {
			_logger.trace("Loading external url from [" + name + "] through configuration service.");
		}
		
		final Application app = _configurationService.getApplication(name);
		
		// If the service returns a null application or a null registration, this line throws
		// NullPointerException.
		final String retVal = app.getRegistration().getExternalUrl();
		
		if (_logger.isTraceEnabled()) {
			_logger.trace("Loaded external url[" + name + "]:" + retVal);
		}
		
		return retVal;
	}
	
	@Override
	public String getInternalUrl(final String name) {
		if (_logger.isTraceEnabled()) {
			_logger.trace("Loading internal url from [" + name + "] through configuration service.");
		}
		
		final Application app = _configurationService.getApplication(name);
		
		final String retVal = app.getRegistration().getUrl();
		
		if (_logger.isTraceEnabled()) {
			_logger.trace("Loaded internal url[" + name + "]:" + retVal);
		}
		
		return retVal;
	}
}
