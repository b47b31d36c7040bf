/*
 * Reports a fault path without a start node name, passing the flow, node, fault path and start
 * node names unchanged to the parent.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class FaultPathMissingStartNodeName extends InvalidFaultPathStartNode {
  
  private static final long serialVersionUID = 1L;
  
  public FaultPathMissingStartNodeName(String flowName, String nodeName, String faultPathName,
      String startNodeName) {
    super(flowName, nodeName, faultPathName, startNodeName);
  }
  
}
