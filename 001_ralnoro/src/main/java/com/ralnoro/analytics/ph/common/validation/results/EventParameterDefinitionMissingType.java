/*
 * Reports an event parameter definition with no type, identified by the event name and parameter
 * name, both passed to the superclass.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class EventParameterDefinitionMissingType extends
        InvalidEventParameterDefinition
{
    private static final long serialVersionUID = 1L;

    public EventParameterDefinitionMissingType(final String eventName,
                                             final String parameterName)
    {
        super(eventName, parameterName);
    }
}
