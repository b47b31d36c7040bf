/*
 * Reports a code node whose expression raised a SemanticException, keeping the exception for
 * callers and appending it after the expression in the message parameters.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import com.ralnoro.analytics.ph.common.exp.ex.SemanticException;

import java.util.List;

public class InvalidCodeNodeStatement extends InvalidCodeNode {
  
  private static final long serialVersionUID = 1L;
  
  private final SemanticException _parserError;
  
  public SemanticException getParserError() {
    return _parserError;
  }
  
  public InvalidCodeNodeStatement(String flowName, String nodeName, String codeNodeExpression,
      SemanticException parserError) {
    super(flowName, nodeName, codeNodeExpression);
    _parserError = parserError;
  }
  
  @Override
  protected List<Object> getMessageParameters() {
    // The resulting list ends with the expression text and then the exception object.
    List<Object> c = super.getMessageParameters();
    c.add(_parserError);
    return c;
  }
  
}
