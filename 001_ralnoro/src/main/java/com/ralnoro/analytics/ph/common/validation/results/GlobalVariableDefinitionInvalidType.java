/*
 * Reports a global variable definition whose type name is invalid, keeping that type name and
 * appending it after the parent's message parameters.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

public class GlobalVariableDefinitionInvalidType extends InvalidGlobalVariableDefinition {
  
  private static final long serialVersionUID = 1L;
  
  private final String _typeName;
  
  public GlobalVariableDefinitionInvalidType(String globalVariableName, String typeName) {
    super(globalVariableName);
    _typeName = typeName;
  }
  
  @Override
  protected List<Object> getMessageParameters() {
    List<Object> c = super.getMessageParameters();
    c.add(_typeName);
    return c;
  }
  
}
