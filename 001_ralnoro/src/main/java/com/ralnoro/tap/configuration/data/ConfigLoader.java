package com.ralnoro.tap.configuration.data;

import java.util.Properties;

/**
 * Contract for loading named configuration entries and their URLs, implemented over the
 * configuration service or the metadata server.
 */
public interface ConfigLoader {
	/**
	 * Retrieves configuration settings from internal or external (metadata, configuration service, ...) source.
	 * @param name the name of the entry to load.
	 * @return the configuration settings from the source.
	 */
	public Properties getConfig(String name);

	/**
	 * Gets external URL of the specified entry name.
	 * 
	 * @param name the name of the entry.
	 * @return the external URL.
	 */
	public String getUrl(String name);
	
	/**
	 * Gets internal URL of the specified entry name.
	 * 
	 * @param name the name of the entry.
	 * @return the internal URL.
	 */
	public String getInternalUrl(String name);
}
