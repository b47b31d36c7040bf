/*
 * Reports an activity resource mapping with no system resource name, keeping the activity and
 * system resource name and passing null for the requirement name.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ActivityResourceMappingMissingSystemResourceName extends
        InvalidActivityResourceMapEntry
{
    private static final long serialVersionUID = 1L;

    public ActivityResourceMappingMissingSystemResourceName(String activityName,
                                                            String systemResourceName)
    {
        super(activityName, null, systemResourceName);
    }
}
