/*
 * Reports a transition whose destination is the flow's start node, identified by the flow, node,
 * transition and destination node names, which are forwarded unchanged to InvalidDestinationNode
 * in that order.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class DestinationNodeOfTransitionCannotBeStartNode extends
        InvalidDestinationNode
{
    private static final long serialVersionUID = 1L;

    public DestinationNodeOfTransitionCannotBeStartNode(final String flowName,
                                                        final String nodeName,
                                                        final String transitionName,
                                                        final String destinationNodeName)
    {
        super(flowName, nodeName, transitionName, destinationNodeName);
    }
}
