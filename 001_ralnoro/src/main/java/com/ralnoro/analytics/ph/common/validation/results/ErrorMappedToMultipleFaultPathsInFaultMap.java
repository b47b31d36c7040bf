/*
 * Reports an error name mapped to more than one fault path in a node's fault map; the fourth
 * superclass argument is null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ErrorMappedToMultipleFaultPathsInFaultMap extends
        InvalidFaultMapEntry
{
    private static final long serialVersionUID = 1L;

    public ErrorMappedToMultipleFaultPathsInFaultMap(final String flowName, final String nodeName, final String errorName)
    {
        super(flowName, nodeName, errorName, null);
    }
}
