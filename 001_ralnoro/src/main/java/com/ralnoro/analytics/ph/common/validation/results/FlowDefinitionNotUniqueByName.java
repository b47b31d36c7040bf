/*
 * Reports a flow definition whose name is not unique; only the flow name is carried.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class FlowDefinitionNotUniqueByName extends InvalidFlowDefinition {
  
  private static final long serialVersionUID = 1L;
  
  public FlowDefinitionNotUniqueByName(String flowName) {
    super(flowName);
  }
  
}
