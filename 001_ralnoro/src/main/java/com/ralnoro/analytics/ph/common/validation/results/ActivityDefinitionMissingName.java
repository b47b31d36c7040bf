/*
 * Reports an activity definition that lacks a name, passing the given activity name to
 * InvalidActivityDefinition.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ActivityDefinitionMissingName extends InvalidActivityDefinition
{
    private static final long serialVersionUID = 1L;

    public ActivityDefinitionMissingName(final String activityName)
    {
        super(activityName);
    }
}
