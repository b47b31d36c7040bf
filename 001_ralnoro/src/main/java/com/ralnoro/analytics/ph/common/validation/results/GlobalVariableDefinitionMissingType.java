/*
 * Reports a global variable definition without a type, carrying only the global variable name.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class GlobalVariableDefinitionMissingType extends InvalidGlobalVariableDefinition {
  
  private static final long serialVersionUID = 1L;
  
  public GlobalVariableDefinitionMissingType(String globalVariableName) {
    super(globalVariableName);
  }
  
}
