/*
 * Reports an activity method parameter declared with a type name that is not accepted, and keeps
 * the rejected type name as an extra message parameter.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

public class ActivityMethodParameterDefinitionInvalidType extends
        InvalidActivityMethodParameterDefinition
{
    private static final long serialVersionUID = 1L;
    private final String _typeName;

    public ActivityMethodParameterDefinitionInvalidType(final String activityName,
                                                        final String methodName,
                                                        final String parameterName,
                                                        final String typeName)
    {
        super(activityName, methodName, parameterName);
        _typeName = typeName;
    }

    @Override
    protected List<Object> getMessageParameters()
    {
        // The type name is appended after whatever parameters the superclass supplies; a null type
        // name is added as null.
        List<Object> c = super.getMessageParameters();
        c.add(_typeName);
        return c;
    }

}
