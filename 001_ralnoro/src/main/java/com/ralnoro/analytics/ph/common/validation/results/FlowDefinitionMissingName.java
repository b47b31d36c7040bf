/*
 * Reports a flow definition without a name; only the flow name is carried.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class FlowDefinitionMissingName extends InvalidFlowDefinition {
  
  private static final long serialVersionUID = 1L;
  
  public FlowDefinitionMissingName(String flowName) {
    super(flowName);
  }
  
}
