/*
 * Reports an event definition with no name, passing the given event name to
 * InvalidEventDefinition.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class EventDefinitionMissingName extends InvalidEventDefinition
{
    private static final long serialVersionUID = 1L;

    public EventDefinitionMissingName(final String eventName)
    {
        super(eventName);
    }
}
