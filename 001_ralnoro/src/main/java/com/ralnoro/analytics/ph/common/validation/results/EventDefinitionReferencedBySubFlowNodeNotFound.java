/*
 * Reports a sub-flow node that names an event definition which cannot be found, forwarding the
 * flow, sub-flow node and event name to InvalidSubFlowNode.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class EventDefinitionReferencedBySubFlowNodeNotFound extends InvalidSubFlowNode
{
    private static final long serialVersionUID = 1L;

    public EventDefinitionReferencedBySubFlowNodeNotFound(final String flowName,
                                                          final String subFlowNodeName,
                                                          final String eventName)
    {
        super(flowName, subFlowNodeName, eventName);
    }
}
