/*
 * Reports a fault map entry without a fault path name; the parent's error name argument is null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class FaultMapMissingFaultPathName extends InvalidFaultMapEntry {
  
  private static final long serialVersionUID = 1L;
  
  public FaultMapMissingFaultPathName(String flowName, String nodeName, String faultPathName) {
    super(flowName, nodeName, null, faultPathName);
  }
  
}
