/*
 * Reports a transition whose destination node name matches no node in the flow; the flow, node,
 * transition and destination names are forwarded unchanged to InvalidDestinationNode.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class DestinationNodeOfTransitionNotFound extends
        InvalidDestinationNode
{
    private static final long serialVersionUID = 1L;

    public DestinationNodeOfTransitionNotFound(final String flowName,
                                               final String nodeName,
                                               final String transitionName,
                                               final String destinationNodeName)
    {
        super(flowName, nodeName, transitionName, destinationNodeName);
    }
}
