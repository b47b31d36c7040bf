/*
 * Reports an activity method definition with no name, identified to the superclass by its activity
 * name and the given method name.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ActivityMethodDefinitionMissingName extends InvalidActivityMethodDefinition
{
    private static final long serialVersionUID = 1L;

    public ActivityMethodDefinitionMissingName(final String activityName,
                                               final String methodName)
    {
        super(activityName, methodName);
    }
}
