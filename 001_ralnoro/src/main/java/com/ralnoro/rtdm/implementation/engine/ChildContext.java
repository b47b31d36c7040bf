/*
 * Base for contexts created under a flow execution, holding a required logger and an optional
 * parent flow context. The one-argument constructor makes a root context whose parent is null. The
 * two-argument constructor requires both the logger and the parent.
 */
package com.ralnoro.rtdm.implementation.engine;

import org.apache.logging.log4j.Logger;

/**
 * A base class for a child context. Provides a mechanism for a child
 * context to share a logger.
 * 
 *
 */
public class ChildContext
{
    private final Logger _logger;
    private final FlowExecutionContext _parentContext;

    public ChildContext(Logger logger)
    {
        // Fails fast at construction with a NullPointerException, so getLogger never returns null.
        if (logger == null)
        {
            throw new NullPointerException("ChildContext: logger is null");
        }
        _logger = logger;
        _parentContext = null;
    }

    public ChildContext(Logger logger, FlowExecutionContext parentContext)
    {
        if (logger == null)
        {
            throw new NullPointerException("ChildContext: logger is null");
        }
        if (parentContext == null)
        {
            throw new NullPointerException("ChildContext: parentContext is null");
        }
        _logger = logger;
        _parentContext = parentContext;
    }

    public Logger getLogger()
    {
        return _logger;
    }

    public FlowExecutionContext getParentContext()
    {
        return _parentContext;
    }
}
