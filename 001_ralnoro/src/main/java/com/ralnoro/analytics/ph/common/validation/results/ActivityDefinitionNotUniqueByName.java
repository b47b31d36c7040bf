/*
 * Reports an activity definition whose name is shared with another, carrying that name to the
 * superclass.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ActivityDefinitionNotUniqueByName extends InvalidActivityDefinition
{
    private static final long serialVersionUID = 1L;

    public ActivityDefinitionNotUniqueByName(final String name)
    {
        super(name);
    }
}
