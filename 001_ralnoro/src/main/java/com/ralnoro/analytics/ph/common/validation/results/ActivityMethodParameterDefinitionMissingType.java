/*
 * Reports an activity method parameter definition with no type given, identified by activity,
 * method and parameter name, all of which go to the superclass unchanged.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ActivityMethodParameterDefinitionMissingType extends
        InvalidActivityMethodParameterDefinition
{
    private static final long serialVersionUID = 1L;

    public ActivityMethodParameterDefinitionMissingType(final String activityName,
                                                        final String methodName,
                                                        final String parameterName)
    {
        super(activityName, methodName, parameterName);
    }
}
