/*
 * Reports a global map entry whose global and process variables have mismatched types. It keeps
 * both data types and both array flags alongside the names held by the parent. The getters expose
 * these four values, and the message parameters append them after the parent's entries in a fixed
 * order, so a message can show both sides of the mismatch.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.common.validation.LocalizableParens;

import java.util.List;

public class GlobalMapTypeMismatch extends InvalidGlobalMapEntry {
  
  private static final long serialVersionUID = 1L;
  
  private final DataTypes _globalVariableNameType;
  
  private final DataTypes _processVariableType;
  
  private final boolean _isGlobalVariableArray;
  
  private final boolean _isProcessVariableArray;
  
  public GlobalMapTypeMismatch(String flowName, String globalVariableNameName,
      String processVariableName, DataTypes globalVariableNameType, DataTypes processVariableType,
      boolean isGlobalVariableArray, boolean isProcessVariableArray) {
    super(flowName, globalVariableNameName, processVariableName);
    _globalVariableNameType = globalVariableNameType;
    _processVariableType = processVariableType;
    _isGlobalVariableArray = isGlobalVariableArray;
    _isProcessVariableArray = isProcessVariableArray;
  }
  
  public DataTypes getGlobalVariableType() {
    return _globalVariableNameType;
  }
  
  public DataTypes getProcessVariableType() {
    return _processVariableType;
  }
  
  public boolean isGlobalVariableArray() {
    return _isGlobalVariableArray;
  }
  
  public boolean isProcessVariableArray() {
    return _isProcessVariableArray;
  }
  
  @Override
  protected List<Object> getMessageParameters() {
    // Adds to the list the parent returns, appending the global type, the process type, the global
    // array flag and then the process array flag; e.g. types A and B with flags true and false
    // append A, B, wrapped true, wrapped false.
    List<Object> c = super.getMessageParameters();
    c.add(_globalVariableNameType);
    c.add(_processVariableType);
    c.add(LocalizableParens.valueOf(_isGlobalVariableArray));
    c.add(LocalizableParens.valueOf(_isProcessVariableArray));
    return c;
  }
  
}
