/*
 * Reports an event definition with no type, identified to InvalidEventDefinition by its event
 * name.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class EventDefinitionMissingType extends InvalidEventDefinition
{
    private static final long serialVersionUID = 1L;

    public EventDefinitionMissingType(final String eventName)
    {
        super(eventName);
    }
}
