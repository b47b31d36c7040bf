/*
 * Reports an assignment node entry with no process variable name; the variable name fills the
 * third superclass argument, and the expression slot, the fourth, is null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class AssignmentNodeEntryMissingProcessVariableName extends
        InvalidAssignmentNodeEntry
{
    private static final long serialVersionUID = 1L;

    public AssignmentNodeEntryMissingProcessVariableName(final String flowName,
                                                         final String nodeName,
                                                         final String processVariableName)
    {
        super(flowName, nodeName, processVariableName, null);

    }
}
