/*
 * Reports a configuration that lacks a flow name, passing the configuration and flow name to
 * InvalidFlowReference.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ConfigurationMissingFlowName extends InvalidFlowReference
{
    private static final long serialVersionUID = -6377419208958897284L;

    public ConfigurationMissingFlowName(String configurationName, String flowName)
    {
        super(configurationName, flowName);
    }
}
