/*
 * Reports a flow definition without an event name, passing the flow and event names to the parent.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class FlowDefinitionMissingEventName extends InvalidEventReferenceInFlowDefinition {
  
  private static final long serialVersionUID = 1L;
  
  public FlowDefinitionMissingEventName(String flowName, String eventName) {
    super(flowName, eventName);
  }
  
}
