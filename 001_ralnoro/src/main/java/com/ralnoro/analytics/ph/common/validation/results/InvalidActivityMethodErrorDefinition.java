/*
 * Adds an error name to an activity method result, so the message parameters become activity,
 * method, then error, in that order.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

public abstract class InvalidActivityMethodErrorDefinition extends InvalidActivityMethodDefinition {
  
  private static final long serialVersionUID = -8380605476976789694L;
  
  private final String _errorName;
  
  public String getErrorName() {
    return _errorName;
  }
  
  public InvalidActivityMethodErrorDefinition(String activityName, String methodName,
      String errorName) {
    super(activityName, methodName);
    _errorName = errorName;
  }
  
  @Override
  protected List<Object> getMessageParameters() {
    // Builds on the fresh list created in InvalidActivityDefinition, so the error name always
    // comes third.
    List<Object> c = super.getMessageParameters();
    c.add(_errorName);
    return c;
  }
  
}
