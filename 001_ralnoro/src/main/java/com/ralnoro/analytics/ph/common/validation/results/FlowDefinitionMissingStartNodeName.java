/*
 * Reports a flow definition without a start node name; only the flow name is carried.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class FlowDefinitionMissingStartNodeName extends InvalidFlowDefinition {
  
  private static final long serialVersionUID = 1L;
  
  public FlowDefinitionMissingStartNodeName(String flowName) {
    super(flowName);
  }
  
}
