/*
 * Reports an event parameter mapped more than once in a reply node's map, carrying the flow, node
 * and parameter names.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class EventParameterMappedMultipleTimesInReplyMap extends InvalidReplyMapEntry {
  
  private static final long serialVersionUID = 1L;
  
  public EventParameterMappedMultipleTimesInReplyMap(String flowName, String replyNodeName,
      String eventParameterName) {
    super(flowName, replyNodeName, null, eventParameterName, null);
  }
  
}
