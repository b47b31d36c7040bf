// Stand-in for the maker's configuration service client: named settings and registered applications.
package com.ralnoro.svcs.config.client;

import java.util.Properties;

public interface ConfigurationServiceInterface {
	/** The settings of that name; empty when there are none. */
	Properties getSettings(String name);

	/** The application registered under that name, or null. */
	Application getApplication(String name);
}
