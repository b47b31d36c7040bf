/*
 * Reports a resource requirement name repeated within one activity, passing the activity and
 * requirement name to the superclass.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ActivityResourceRequirementNotUniqueByName extends
        InvalidActivityResourceRequirementDefinition
{
    private static final long serialVersionUID = 1L;

    public ActivityResourceRequirementNotUniqueByName(String activityName, String resourceRequirementName)
    {
        super(activityName, resourceRequirementName);
    }
}
