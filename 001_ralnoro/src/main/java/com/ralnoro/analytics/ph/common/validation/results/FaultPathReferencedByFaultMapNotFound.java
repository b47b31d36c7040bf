/*
 * Reports a fault map entry naming a fault path that cannot be found; the parent's error name
 * argument is null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class FaultPathReferencedByFaultMapNotFound extends InvalidFaultMapEntry {
  
  private static final long serialVersionUID = 1L;
  
  public FaultPathReferencedByFaultMapNotFound(String flowName, String nodeName,
      String faultPathName) {
    super(flowName, nodeName, null, faultPathName);
  }
  
}
