/*
 * Flow-node result specific to assignment nodes, adding no data beyond the flow and node names.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public abstract class InvalidAssignmentNode extends InvalidFlowNode {
  
  private static final long serialVersionUID = 3399140409395499349L;
  
  public InvalidAssignmentNode(String flowName, String nodeName) {
    super(flowName, nodeName);
  }
  
}
