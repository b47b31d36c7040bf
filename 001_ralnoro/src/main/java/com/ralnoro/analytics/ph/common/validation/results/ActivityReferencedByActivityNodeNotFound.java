/*
 * Reports an activity node referring to an activity that cannot be found; the flow, node and
 * activity name are set, and the method slot is null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ActivityReferencedByActivityNodeNotFound extends
        InvalidActivityNode
{
    private static final long serialVersionUID = 1L;

    public ActivityReferencedByActivityNodeNotFound(final String flowName,
                                                    final String activityNodeName,
                                                    final String activityName)
    {
        super(flowName, activityNodeName, activityName, null);
    }
}
