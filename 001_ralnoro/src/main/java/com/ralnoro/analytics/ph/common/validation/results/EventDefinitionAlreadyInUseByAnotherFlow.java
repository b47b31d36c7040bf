/*
 * Reports a flow referencing an event definition that another flow already uses, passing the flow
 * and event name to the superclass.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class EventDefinitionAlreadyInUseByAnotherFlow extends
        InvalidEventReferenceInFlowDefinition
{
    private static final long serialVersionUID = 1L;

    public EventDefinitionAlreadyInUseByAnotherFlow(final String flowName,
                                                    final String eventName)
    {
        super(flowName, eventName);
    }
}
