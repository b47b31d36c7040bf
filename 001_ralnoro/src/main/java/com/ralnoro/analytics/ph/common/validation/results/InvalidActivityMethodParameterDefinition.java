/*
 * Adds a parameter name to an activity method result; the message parameters become activity,
 * method, then parameter, as the where-clause result uses them.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

public abstract class InvalidActivityMethodParameterDefinition extends InvalidActivityMethodDefinition {
  
  private static final long serialVersionUID = -3493620314598782796L;
  
  private final String _parameterName;
  
  public String getParameterName() {
    return _parameterName;
  }
  
  public InvalidActivityMethodParameterDefinition(String activityName, String methodName,
      String parameterName) {
    super(activityName, methodName);
    _parameterName = parameterName;
  }
  
  @Override
  protected List<Object> getMessageParameters() {
    // The parameter name lands third, after the activity and method names supplied by the parents.
    List<Object> c = super.getMessageParameters();
    c.add(_parameterName);
    return c;
  }
  
}
