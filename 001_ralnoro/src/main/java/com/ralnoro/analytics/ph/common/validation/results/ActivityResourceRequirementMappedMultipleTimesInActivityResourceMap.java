/*
 * Reports a resource requirement that appears in more than one entry of an activity's resource
 * map; the activity and requirement names are set, and the system resource slot is null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ActivityResourceRequirementMappedMultipleTimesInActivityResourceMap
        extends InvalidActivityResourceMapEntry
{
    private static final long serialVersionUID = 1L;

    public ActivityResourceRequirementMappedMultipleTimesInActivityResourceMap(String activityName,
                                                                               String resourceRequirementName)
    {
        super(activityName, resourceRequirementName, null);
    }
}
