/*
 * Reports an event parameter definition with no name, passing the event name and parameter name
 * unchanged to InvalidEventParameterDefinition.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class EventParameterDefinitionMissingName extends
        InvalidEventParameterDefinition
{
    private static final long serialVersionUID = 1L;

    public EventParameterDefinitionMissingName(final String eventName,
                                             final String parameterName)
    {
        super(eventName, parameterName);
    }
}
