/*
 * Reports an activity node with no activity name; the flow, node and activity name go to the
 * superclass, and the method name slot is null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ActivityNodeMissingActivityName extends InvalidActivityNode
{
    private static final long serialVersionUID = 1L;

    public ActivityNodeMissingActivityName(final String flowName,
                                           final String activityNodeName,
                                           final String activityName)
    {
        super(flowName, activityNodeName, activityName, null);
    }
}
