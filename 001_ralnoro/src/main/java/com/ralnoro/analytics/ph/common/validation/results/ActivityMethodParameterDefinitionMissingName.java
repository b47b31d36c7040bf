/*
 * Reports an activity method parameter definition that has no name; the activity, method and
 * parameter names all go to InvalidActivityMethodParameterDefinition, and nothing else is stored.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ActivityMethodParameterDefinitionMissingName extends
        InvalidActivityMethodParameterDefinition
{
    private static final long serialVersionUID = 1L;

    public ActivityMethodParameterDefinitionMissingName(final String activityName,
                                                        final String methodName,
                                                        final String parameterName)
    {
        super(activityName, methodName, parameterName);
    }
}
