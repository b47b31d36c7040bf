/*
 * Reports an activity method whose name is repeated within its activity, passing the activity name
 * and the duplicated method name to the superclass.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ActivityMethodDefinitionNotUniqueByName extends
        InvalidActivityMethodDefinition
{
    private static final long serialVersionUID = 1L;

    public ActivityMethodDefinitionNotUniqueByName(final String activityName,
                                                   final String methodName)
    {
        super(activityName, methodName);
    }
}
