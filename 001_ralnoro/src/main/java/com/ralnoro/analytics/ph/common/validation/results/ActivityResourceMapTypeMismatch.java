/*
 * Reports an activity resource map entry whose resource requirement type differs from the type of
 * the system resource it maps to. The three names go to InvalidActivityResourceMapEntry and the
 * two types are kept. getMessageParameters adds the value() results of both types after the base
 * parameters.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import com.ralnoro.analytics.ph.common.jaxb.SystemResourceTypes;

import java.util.List;

public class ActivityResourceMapTypeMismatch extends InvalidActivityResourceMapEntry
{
    private static final long serialVersionUID = 1L;

    private final SystemResourceTypes _resourceRequirementType;
    public SystemResourceTypes getResourceRequirementType()
    {
        return _resourceRequirementType;
    }

    private final SystemResourceTypes _systemResourceType;
    public SystemResourceTypes getSystemResourceType()
    {
        return _systemResourceType;
    }

    public ActivityResourceMapTypeMismatch(final String activityName,
                                           final String resourceRequirementName,
                                           final String systemResourceName,
                                           final SystemResourceTypes resourceRequirementType,
                                           final SystemResourceTypes systemResourceType)
    {
        super(activityName, resourceRequirementName, systemResourceName);

        _resourceRequirementType = resourceRequirementType;
        _systemResourceType = systemResourceType;
    }

    @Override
    protected List<Object> getMessageParameters()
    {
        // The requirement type comes before the system resource type. Both must be non-null here,
        // because value() is called on each and a null type throws NullPointerException.
        List<Object> c = super.getMessageParameters();
        c.add(_resourceRequirementType.value());
        c.add(_systemResourceType.value());
        return c;
    }
}
