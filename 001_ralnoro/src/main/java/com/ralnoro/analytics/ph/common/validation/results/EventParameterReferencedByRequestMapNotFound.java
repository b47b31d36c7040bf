/*
 * Reports a request map entry naming an event parameter that cannot be found; the parent's final
 * argument is left null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class EventParameterReferencedByRequestMapNotFound extends InvalidRequestMapEntry {
  
  private static final long serialVersionUID = 1L;
  
  public EventParameterReferencedByRequestMapNotFound(String flowName, String eventName,
      String eventParameterName) {
    super(flowName, eventName, eventParameterName, null);
  }
  
}
