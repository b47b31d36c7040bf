/*
 * Reports a cycle through events and flows. The superclass gets no arguments, and the path list is
 * stored as given without copying, then appended as a single message parameter.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

public class CycleDetectedAcrossEventsAndFlows extends InvalidWorkingSet
{
    private static final long serialVersionUID = 1L;

    private final List<String> _path;

    public CycleDetectedAcrossEventsAndFlows(final List<String> path)
    {
        _path = path;
    }

    @Override
    protected List<Object> getMessageParameters()
    {
        List<Object> c = super.getMessageParameters();  
        c.add(_path);                                   
        return c;
    }
}
