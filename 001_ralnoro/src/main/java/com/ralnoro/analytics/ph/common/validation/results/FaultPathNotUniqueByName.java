/*
 * Reports a fault path whose name is not unique, passing the flow, node and fault path names to
 * the parent.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class FaultPathNotUniqueByName extends InvalidFaultPath {
  
  private static final long serialVersionUID = 1L;
  
  public FaultPathNotUniqueByName(String flowName, String nodeName, String faultPathName) {
    super(flowName, nodeName, faultPathName);
  }
  
}
