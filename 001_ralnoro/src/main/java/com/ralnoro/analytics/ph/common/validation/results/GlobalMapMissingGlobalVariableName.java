/*
 * Reports a global map entry without a global variable name; the process variable argument to the
 * parent is null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class GlobalMapMissingGlobalVariableName extends InvalidGlobalMapEntry {
  
  private static final long serialVersionUID = 1L;
  
  public GlobalMapMissingGlobalVariableName(String flowName, String globalVariableName) {
    super(flowName, globalVariableName, null);
  }
  
}
