/*
 * Reports an activity node that refers to a method its activity does not have, forwarding the
 * flow, node, activity and method names to InvalidActivityNode in that order.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ActivityMethodReferencedByActivityNodeNotFound extends
        InvalidActivityNode
{
    private static final long serialVersionUID = 1L;

    public ActivityMethodReferencedByActivityNodeNotFound(final String flowName,
                                                          final String activityNodeName,
                                                          final String activityName,
                                                          final String activityMethodName)
    {
        super(flowName, activityNodeName, activityName, activityMethodName);
    }
}
