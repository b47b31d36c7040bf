/*
 * Reports a flow node whose name is not unique, carrying the flow and node names.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class FlowNodeNotUniqueByName extends InvalidFlowNode {
  
  private static final long serialVersionUID = 1L;
  
  public FlowNodeNotUniqueByName(String flowName, String nodeName) {
    super(flowName, nodeName);
  }
  
}
