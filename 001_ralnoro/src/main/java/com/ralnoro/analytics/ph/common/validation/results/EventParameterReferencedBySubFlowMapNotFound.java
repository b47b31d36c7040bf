/*
 * Reports a sub-flow map entry naming an event parameter that cannot be found; the parameter name
 * goes in the parent's last slot, after a null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class EventParameterReferencedBySubFlowMapNotFound extends InvalidSubFlowMapEntry {
  
  private static final long serialVersionUID = 1L;
  
  public EventParameterReferencedBySubFlowMapNotFound(String flowName, String subFlowNodeName,
      String eventName, String eventParameterName) {
    super(flowName, subFlowNodeName, eventName, null, eventParameterName);
  }
  
}
