/*
 * Reports a global map entry naming a global variable that cannot be found; the process variable
 * argument is null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class GlobalVariableReferencedByGlobalMapNotFound extends InvalidGlobalMapEntry {
  
  private static final long serialVersionUID = 1L;
  
  public GlobalVariableReferencedByGlobalMapNotFound(String flowName, String globalVariableName) {
    super(flowName, globalVariableName, null);
  }
  
}
