/*
 * Reports an activity method parameter that more than one activity map entry targets within the
 * same activity node.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ActivityMethodParameterMappedMultipleTimesInActivityMap extends
        InvalidActivityMapEntry
{
    private static final long serialVersionUID = 1L;

    public ActivityMethodParameterMappedMultipleTimesInActivityMap(String flowName,
                                                                   String activityNodeName,
                                                                   String activityMethodParameterName)
    {
        // Only the flow, node and parameter name identify the duplicate, so the activity, method
        // and process variable are passed as null.
        super(flowName,
              activityNodeName,
              null,
              null,
              null,
              activityMethodParameterName);
    }
}
