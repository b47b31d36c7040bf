/*
 * Reports a global variable definition without a name; only the global variable name passed in is
 * carried.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class GlobalVariableDefinitionMissingName extends InvalidGlobalVariableDefinition {
  
  private static final long serialVersionUID = 1L;
  
  public GlobalVariableDefinitionMissingName(String globalVariableName) {
    super(globalVariableName);
  }
  
}
