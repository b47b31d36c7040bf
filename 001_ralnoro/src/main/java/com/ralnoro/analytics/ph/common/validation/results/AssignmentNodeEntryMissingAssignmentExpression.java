/*
 * Reports an assignment node entry with no assignment expression; the flow, node and expression
 * are set, and the process variable name slot, third in the superclass call, is null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class AssignmentNodeEntryMissingAssignmentExpression extends
        InvalidAssignmentNodeEntry
{
    private static final long serialVersionUID = 1L;

    public AssignmentNodeEntryMissingAssignmentExpression(final String flowName,
                                                          final String nodeName,
                                                          final String assignmentExpression)
    {
        super(flowName, nodeName, null, assignmentExpression);
    }
}
