/*
 * Reports an activity node with no method name, setting the flow, node and method name and passing
 * null for the activity name slot.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ActivityNodeMissingMethodName extends InvalidActivityNode
{
    private static final long serialVersionUID = 1L;

    public ActivityNodeMissingMethodName(final String flowName,
                                         final String activityNodeName,
                                         final String activityMethodName)
    {
        super(flowName, activityNodeName, null, activityMethodName);
    }
}
