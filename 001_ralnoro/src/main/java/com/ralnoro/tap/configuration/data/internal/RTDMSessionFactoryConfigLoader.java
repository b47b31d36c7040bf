/*
 * Adapts a session factory to the loader interface. At construction it builds a
 * configuration-service loader from the factory's configuration service, and it forwards every
 * call to that loader unchanged.
 */
package com.ralnoro.tap.configuration.data.internal;

import com.ralnoro.analytics.ph.common.session.RTDMSessionFactory;
import com.ralnoro.tap.configuration.data.ConfigLoader;

import java.util.Properties;

public class RTDMSessionFactoryConfigLoader implements ConfigLoader {
	private final RTDMSessionFactory _sessionFactory;
	private final ConfigLoader _delegate;

	public RTDMSessionFactoryConfigLoader(final RTDMSessionFactory sessionFactory) {
		super();
		_sessionFactory = sessionFactory;
		// The service reference is taken once here and kept for the life of this loader.
		_delegate = new ConfigServiceConfigLoader(_sessionFactory.getConfigurationService());
	}
	
	
	@Override
	public Properties getConfig(final String name) {
		return _delegate.getConfig(name);
	}

	@Override
	public String getUrl(final String name) {
		return _delegate.getUrl(name);
	}

	@Override
	public String getInternalUrl(final String name) {
		return _delegate.getInternalUrl(name);
	}

}
