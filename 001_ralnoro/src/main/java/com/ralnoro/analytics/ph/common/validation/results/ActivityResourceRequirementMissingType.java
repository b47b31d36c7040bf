/*
 * Reports an activity resource requirement with no type, passing the activity and requirement name
 * to the superclass unchanged.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ActivityResourceRequirementMissingType extends
        InvalidActivityResourceRequirementDefinition
{
    private static final long serialVersionUID = 1L;

    public ActivityResourceRequirementMissingType(String activityName, String resourceRequirementName)
    {
        super(activityName, resourceRequirementName);
    }
}
