/*
 * Activity definition result for a resource map entry, pairing a resource requirement name with a
 * system resource name under the activity name.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

public abstract class InvalidActivityResourceMapEntry extends InvalidActivityDefinition {
  
  private static final long serialVersionUID = -7505285986012624109L;
  
  private final String _resourceRequirementName;
  
  private final String _systemResourceName;
  
  public String getResourceRequirementName() {
    return _resourceRequirementName;
  }
  
  public String getSystemResourceName() {
    return _systemResourceName;
  }
  
  public InvalidActivityResourceMapEntry(String activityName, String resourceRequirementName,
      String systemResourceName) {
    super(activityName);
    _resourceRequirementName = resourceRequirementName;
    _systemResourceName = systemResourceName;
  }
  
  @Override
  protected List<Object> getMessageParameters() {
    // The order is activity name, requirement name, system resource name; e.g. activity X mapping
    // requirement R to S yields [X, R, S].
    List<Object> c = super.getMessageParameters();
    c.add(_resourceRequirementName);
    c.add(_systemResourceName);
    return c;
  }
  
}
