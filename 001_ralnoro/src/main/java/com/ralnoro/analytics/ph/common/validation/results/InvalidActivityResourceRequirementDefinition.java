/*
 * Activity definition result about a single resource requirement, holding its name and appending
 * it after the activity name in the message parameters.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

public abstract class InvalidActivityResourceRequirementDefinition extends InvalidActivityDefinition {
  
  private static final long serialVersionUID = 4269037255802405110L;
  
  private final String _resourceRequirementName;
  
  public InvalidActivityResourceRequirementDefinition(String activityName,
      String resourceRequirementName) {
    super(activityName);
    _resourceRequirementName = resourceRequirementName;
  }
  
  public String getResourceRequirementName() {
    return _resourceRequirementName;
  }
  
  @Override
  protected List<Object> getMessageParameters() {
    // Yields two entries, the activity name and then the requirement name, because the
    // activity-definition base starts the list with one.
    List<Object> c = super.getMessageParameters();
    c.add(_resourceRequirementName);
    return c;
  }
  
}
