/*
 * Reports a library resource that refers to a connection resource which cannot be found. The
 * library resource name goes to InvalidSystemResourceDefinition, while the connection name is kept
 * here, exposed by a getter and appended last to the message parameters.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

public class ConnectionResourceReferencedByLibraryResourceNotFound extends InvalidSystemResourceDefinition
{
    private static final long serialVersionUID = 1L;
    
    private final String _connectionResourceName;

    public ConnectionResourceReferencedByLibraryResourceNotFound(final String libraryResourceName, final String connectionResourceName)
    {
        super(libraryResourceName);        
        _connectionResourceName = connectionResourceName;
    }

    public String getConnectionResourceName()
    {
        return _connectionResourceName;
    }
    
    @Override
    protected List<Object> getMessageParameters()
    {
        List<Object> c = super.getMessageParameters();
        c.add(_connectionResourceName);
        return c;
    }
}
