/*
 * Reports an event parameter declared with a type name that is not accepted. The event and
 * parameter name go to the superclass. The rejected type name is appended after the base message
 * parameters, and is added as null if null was given.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

public class EventParameterDefinitionInvalidType extends
        InvalidEventParameterDefinition
{
    private static final long serialVersionUID = 1L;

    private final String _typeName;

    public EventParameterDefinitionInvalidType(final String eventName,
                                               final String parameterName,
                                               final String typeName)
    {
        super(eventName, parameterName);
        _typeName = typeName;
    }

    @Override
    protected List<Object> getMessageParameters()
    {
        List<Object> c = super.getMessageParameters();
        c.add(_typeName);
        return c;
    }
}
