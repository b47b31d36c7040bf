/*
 * Reports an activity map entry naming a method parameter that the referenced activity method does
 * not declare.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ActivityMethodParameterReferencedByActivityMapNotFound extends
        InvalidActivityMapEntry
{
    private static final long serialVersionUID = 1L;

    public ActivityMethodParameterReferencedByActivityMapNotFound(String flowName,
                                                                  String activityNodeName,
                                                                  String activityName,
                                                                  String activityMethodName,
                                                                  String activityMethodParameterName)
    {
        // The activity and method names are passed on alongside the flow, node and parameter
        // names; only the process variable slot, fifth in the superclass call, is null.
        super(flowName,
              activityNodeName,
              activityName,
              activityMethodName,
              null,
              activityMethodParameterName);
    }
}
