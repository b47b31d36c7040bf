/*
 * Reports an activity resource requirement with no name, identified to the superclass by the
 * activity name and the requirement name.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ActivityResourceRequirementMissingName extends
        InvalidActivityResourceRequirementDefinition
{
    private static final long serialVersionUID = 1L;

    public ActivityResourceRequirementMissingName(String activityName, String activityResourceRequirementName)
    {
        super(activityName, activityResourceRequirementName);
    }
}
