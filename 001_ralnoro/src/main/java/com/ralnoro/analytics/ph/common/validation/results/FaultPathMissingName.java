/*
 * Reports a fault path without a name, passing the flow, node and fault path names unchanged to
 * the parent.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class FaultPathMissingName extends InvalidFaultPath {
  
  private static final long serialVersionUID = 1L;
  
  public FaultPathMissingName(String flowName, String nodeName, String faultPathName) {
    super(flowName, nodeName, faultPathName);
  }
  
}
