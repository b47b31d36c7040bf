/*
 * Reports an event definition whose name is used more than once, carrying that name to the
 * superclass.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class EventDefinitionNotUniqueByName extends InvalidEventDefinition
{
    private static final long serialVersionUID = 1L;

    public EventDefinitionNotUniqueByName(final String eventName)
    {
        super(eventName);
    }
}
