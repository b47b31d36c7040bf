/*
 * Reports an activity map entry lacking a process variable name, setting only the flow, node and
 * variable name and passing null for the rest.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ActivityMapMissingProcessVariableName extends InvalidActivityMapEntry
{
    private static final long serialVersionUID = 1L;
    
    public ActivityMapMissingProcessVariableName(String flowName, String activityNodeName, String processVariableName)
    {
        super(flowName, activityNodeName, null, null, processVariableName, null);
    }
}
