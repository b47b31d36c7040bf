/*
 * Reports a parameter name repeated within one event's definition, passing the event and parameter
 * name to InvalidEventParameterDefinition.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class EventParameterDefinitionNotUniqueByName extends
        InvalidEventParameterDefinition
{
    private static final long serialVersionUID = 1L;

    public EventParameterDefinitionNotUniqueByName(final String eventName,
                                                 final String parameterName)
    {
        super(eventName, parameterName);
    }
}
