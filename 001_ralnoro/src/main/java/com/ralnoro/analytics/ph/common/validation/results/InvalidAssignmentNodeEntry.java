/*
 * Result for one entry of an assignment node, holding the entry's process variable name and
 * assignment expression text.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

public abstract class InvalidAssignmentNodeEntry extends InvalidAssignmentNode {
  
  private static final long serialVersionUID = -8690885854339230280L;
  
  private final String _processVariableName;
  
  private final String _assignmentExpression;
  
  public String getProcessVariableName() {
    return _processVariableName;
  }
  
  public String getAssignmentExpression() {
    return _assignmentExpression;
  }
  
  public InvalidAssignmentNodeEntry(String flowName, String nodeName, String processVariableName,
      String assignmentExpression) {
    super(flowName, nodeName);
    _processVariableName = processVariableName;
    _assignmentExpression = assignmentExpression;
  }
  
  @Override
  protected List<Object> getMessageParameters() {
    // Appends the variable name and then the expression after the flow-node parameters;
    // InvalidAssignmentStatement adds its parser error after these two.
    List<Object> c = super.getMessageParameters();
    c.add(_processVariableName);
    c.add(_assignmentExpression);
    return c;
  }
  
}
