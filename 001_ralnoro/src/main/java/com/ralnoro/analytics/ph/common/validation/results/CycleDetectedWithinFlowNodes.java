/*
 * Reports a cycle among the nodes of one flow. The flow name goes to the superclass, and the path
 * list is stored uncopied, readable through getPath and appended whole as one message parameter.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

public class CycleDetectedWithinFlowNodes extends InvalidFlowDefinition
{
    private static final long serialVersionUID = 1L;

    private final List<String> _path;
    public List<String> getPath(){return _path;}

    public CycleDetectedWithinFlowNodes(final String flowName, final List<String> path)
    {
        super(flowName);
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
