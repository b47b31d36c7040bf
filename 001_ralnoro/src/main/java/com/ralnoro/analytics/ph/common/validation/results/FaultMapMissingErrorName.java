/*
 * Reports a fault map entry without an error name; the fault path argument to the parent is null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class FaultMapMissingErrorName extends InvalidFaultMapEntry {
  
  private static final long serialVersionUID = 1L;
  
  public FaultMapMissingErrorName(String flowName, String nodeName, String errorName) {
    super(flowName, nodeName, errorName, null);
  }
  
}
