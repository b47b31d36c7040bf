/*
 * Reports an event parameter mapped more than once in a sub-flow node's map; the parent's two
 * middle arguments are passed as null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class EventParameterMappedMultipleTimesInSubFlowMap extends InvalidSubFlowMapEntry {
  
  private static final long serialVersionUID = 1L;
  
  public EventParameterMappedMultipleTimesInSubFlowMap(String flowName, String subFlowNodeName,
      String eventParameterName) {
    super(flowName, subFlowNodeName, null, null, eventParameterName);
  }
  
}
