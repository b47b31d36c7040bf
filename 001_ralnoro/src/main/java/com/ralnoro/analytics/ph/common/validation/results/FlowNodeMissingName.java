/*
 * Reports a flow node without a name, carrying the flow and node names to the parent.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class FlowNodeMissingName extends InvalidFlowNode {
  
  private static final long serialVersionUID = 1L;
  
  public FlowNodeMissingName(String flowName, String nodeName) {
    super(flowName, nodeName);
  }
  
}
