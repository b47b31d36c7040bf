/*
 * Base of the activity-definition results: holds the activity name and starts the message
 * parameter list with it, for subclasses to extend.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import com.ralnoro.analytics.ph.common.validation.ValidationResult;

import java.util.ArrayList;
import java.util.List;

public abstract class InvalidActivityDefinition extends ValidationResult {
  
  private static final long serialVersionUID = 5025588786589575210L;
  
  private final String _activityName;
  
  public String getActivityName() {
    return _activityName;
  }
  
  public InvalidActivityDefinition(String activityName) {
    _activityName = activityName;
  }
  
  @Override
  protected List<Object> getMessageParameters() {
    // Built fresh on each call, so subclasses can append their own values to it without touching
    // other results.
    List<Object> c = new ArrayList<Object>();
    c.add(_activityName);
    return c;
  }
  
}
