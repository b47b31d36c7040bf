/*
 * Reports a flow that references an event definition which cannot be found, forwarding the flow
 * and event name to the superclass.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class EventDefinitionReferencedByFlowNotFound extends
        InvalidEventReferenceInFlowDefinition
{
    private static final long serialVersionUID = 1L;

    public EventDefinitionReferencedByFlowNotFound(final String flowName,
                                                   final String eventName)
    {
        super(flowName, eventName);
    }
}
