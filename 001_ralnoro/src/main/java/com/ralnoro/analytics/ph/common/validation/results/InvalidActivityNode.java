/*
 * Flow-node result for an activity node, adding the activity name and activity method name to the
 * flow and node names held by InvalidFlowNode.
 */
package com.ralnoro.analytics.ph.common.validation.results;

import java.util.List;

public abstract class InvalidActivityNode extends InvalidFlowNode {
  
  private static final long serialVersionUID = 6481497190981414288L;
  
  private final String _activityName;
  
  private final String _activityMethodName;
  
  public String getActivityName() {
    return _activityName;
  }
  
  public String getActivityMethodName() {
    return _activityMethodName;
  }
  
  public InvalidActivityNode(String flowName, String activityNodeName, String activityName, String activityMethodName) {
    super(flowName, activityNodeName);
    _activityName = activityName;
    _activityMethodName = activityMethodName;
  }
  
  @Override
  protected List<Object> getMessageParameters() {
    // Appends the activity name, then the method name, after the flow-node parent's entries;
    // InvalidActivityMapEntry depends on this order when it appends its own two values.
    List<Object> c = super.getMessageParameters();
    c.add(_activityName);
    c.add(_activityMethodName);
    return c;
  }
  
}
