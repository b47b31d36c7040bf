/*
 * Reports an activity map entry that lacks an activity method parameter name.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ActivityMapMissingActivityMethodParameterName extends
        InvalidActivityMapEntry
{
    private static final long serialVersionUID = 1L;

    public ActivityMapMissingActivityMethodParameterName(String flowName,
                                                         String activityNodeName,
                                                         String activityMethodParameterName)
    {
        // Only the flow, node and parameter name are known here, so the activity, method and
        // process variable positions are passed as null.
        super(flowName,
              activityNodeName,
              null,
              null,
              null,
              activityMethodParameterName);
    }
}
