/*
 * Activity node result for a problem in one map entry, adding a process variable name and an
 * activity method parameter name to the activity node data.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

public abstract class InvalidActivityMapEntry extends InvalidActivityNode {
  
  private static final long serialVersionUID = -9109140763730734354L;
  
  private final String _processVariableName;
  
  private final String _activityMethodParameterName;
  
  public String getProcessVariableName() {
    return _processVariableName;
  }
  
  public String getActivityMethodParameterName() {
    return _activityMethodParameterName;
  }
  
  public InvalidActivityMapEntry(String flowName, String activityNodeName, String activityName,
      String activityMethodName, String processVariableName, String activityMethodParameterName) {
    super(flowName, activityNodeName, activityName, activityMethodName);
    _processVariableName = processVariableName;
    _activityMethodParameterName = activityMethodParameterName;
  }
  
  @Override
  protected List<Object> getMessageParameters() {
    // Appends the process variable name and then the method parameter name after everything
    // InvalidActivityNode lists, which ends with the activity and method names.
    List<Object> c = super.getMessageParameters();
    c.add(_processVariableName);
    c.add(_activityMethodParameterName);
    return c;
  }
  
}
