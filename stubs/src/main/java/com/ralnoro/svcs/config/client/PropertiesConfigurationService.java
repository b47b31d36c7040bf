// Stand-in for the maker's configuration service, over properties: settings N are the entries platform.config.N.<key>;
// application N is registered by platform.app.N.url and platform.app.N.externalUrl (default the url).
package com.ralnoro.svcs.config.client;

import com.ralnoro.services.PlatformSettings;

import java.util.Properties;

public class PropertiesConfigurationService implements ConfigurationServiceInterface {
	private final Properties _settings;

	public PropertiesConfigurationService() {
		this(PlatformSettings.load());
	}

	public PropertiesConfigurationService(Properties settings) {
		_settings = settings;
	}

	@Override
	public Properties getSettings(String name) {
		String prefix = "platform.config." + name + ".";
		Properties result = new Properties();
		for (String key : _settings.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				result.setProperty(key.substring(prefix.length()), _settings.getProperty(key));
			}
		}
		return result;
	}

	@Override
	public Application getApplication(String name) {
		String url = _settings.getProperty("platform.app." + name + ".url");
		if (url == null) {
			return null;
		}
		return new Application(name, new Registration(url, _settings.getProperty("platform.app." + name + ".externalUrl", url)));
	}
}
