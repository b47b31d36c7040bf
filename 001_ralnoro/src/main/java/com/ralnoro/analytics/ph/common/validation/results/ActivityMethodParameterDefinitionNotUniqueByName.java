/*
 * Reports a parameter name that occurs more than once in one activity method's definition, passing
 * the activity, method and parameter names through to the superclass unchanged.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ActivityMethodParameterDefinitionNotUniqueByName extends
        InvalidActivityMethodParameterDefinition
{
    private static final long serialVersionUID = 1L;

    public ActivityMethodParameterDefinitionNotUniqueByName(final String activityName,
                                                            final String methodName,
                                                            final String parameterName)
    {
        super(activityName, methodName, parameterName);
    }
}
