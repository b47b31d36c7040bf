/*
 * Extends activity definition results with a method name, which follows the activity name in the
 * message parameters, giving activity then method.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

public abstract class InvalidActivityMethodDefinition extends InvalidActivityDefinition {
  
  private static final long serialVersionUID = -2963068591409128712L;
  
  private final String _methodName;
  
  public String getMethodName() {
    return _methodName;
  }
  
  public InvalidActivityMethodDefinition(String activityName, String methodName) {
    super(activityName);
    _methodName = methodName;
  }
  
  @Override
  protected List<Object> getMessageParameters() {
    // The list from InvalidActivityDefinition is fresh, so appending here only affects this
    // result.
    List<Object> c = super.getMessageParameters();
    c.add(_methodName);
    return c;
  }
  
}
