/*
 * Reports a global map entry without a process variable name; the global variable argument to the
 * parent is null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class GlobalMapMissingProcessVariableName extends InvalidGlobalMapEntry {
  
  private static final long serialVersionUID = 1L;
  
  public GlobalMapMissingProcessVariableName(String flowName, String processVariableName) {
    super(flowName, null, processVariableName);
  }
  
}
