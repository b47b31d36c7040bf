/*
 * Reports a configuration that cannot be found, carrying only its name to InvalidConfiguration.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ConfigurationNotFound extends InvalidConfiguration
{
    private static final long serialVersionUID = 2782509581144358300L;

    public ConfigurationNotFound(String configurationName)
    {
        super(configurationName);
    }
}
