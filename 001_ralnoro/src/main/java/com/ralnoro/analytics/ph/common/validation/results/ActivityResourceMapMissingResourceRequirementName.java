/*
 * Reports an activity resource map entry with no resource requirement name, keeping the activity
 * and requirement name and passing null for the system resource name.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ActivityResourceMapMissingResourceRequirementName extends
        InvalidActivityResourceMapEntry
{
    private static final long serialVersionUID = 1L;

    public ActivityResourceMapMissingResourceRequirementName(String activityName,
                                                             String resourceRequirementName)
    {
        super(activityName, resourceRequirementName, null);
    }
}
