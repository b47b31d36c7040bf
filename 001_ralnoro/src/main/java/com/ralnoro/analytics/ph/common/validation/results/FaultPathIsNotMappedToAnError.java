/*
 * Reports a fault path that no error is mapped to, identified by its flow, node and fault path
 * names.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class FaultPathIsNotMappedToAnError extends InvalidFaultPath {
  
  private static final long serialVersionUID = 1L;
  
  public FaultPathIsNotMappedToAnError(String flowName, String nodeName, String faultPathName) {
    super(flowName, nodeName, faultPathName);
  }
}
