/*
 * Reports a global variable definition whose name is not unique, carrying only that name.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class GlobalVariableDefinitionNotUniqueByName extends InvalidGlobalVariableDefinition {
  
  private static final long serialVersionUID = 1L;
  
  public GlobalVariableDefinitionNotUniqueByName(String globalVariableName) {
    super(globalVariableName);
  }
  
}
