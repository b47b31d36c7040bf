/*
 * Reports an assignment entry whose expression failed with a SemanticException, keeping the
 * exception so callers can reach the parser error, and adding it as the last message parameter.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import java.util.List;

public class InvalidAssignmentStatement extends InvalidAssignmentNodeEntry {
  
  private static final long serialVersionUID = 1L;
  
  private final SemanticException _parserError;
  
  public SemanticException getParserError() {
    return _parserError;
  }
  
  public InvalidAssignmentStatement(String flowName, String nodeName,
      String processVariableName, String assignmentExpression, SemanticException parserError) {
    super(flowName, nodeName, processVariableName, assignmentExpression);
    _parserError = parserError;
  }
  
  @Override
  protected List<Object> getMessageParameters() {
    List<Object> c = super.getMessageParameters();
    // The exception object itself is added, not its message text.
    c.add(_parserError);
    return c;
  }
  
}
