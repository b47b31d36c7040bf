/*
 * Flow-node result for a code node, keeping the node's expression text and appending it after the
 * flow and node names in the message parameters.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

public abstract class InvalidCodeNode extends InvalidFlowNode {
  
  private static final long serialVersionUID = 538447641290666675L;
  
  private final String _codeNodeExpression;
  
  public InvalidCodeNode(String flowName, String nodeName, String codeNodeExpression) {
    super(flowName, nodeName);
    _codeNodeExpression = codeNodeExpression;
  }
  
  @Override
  protected List<Object> getMessageParameters() {
    List<Object> c = super.getMessageParameters();
    c.add(_codeNodeExpression);
    return c;
  }
  
}
