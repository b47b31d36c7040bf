/*
 * Reports that a flow definition cannot be found, carrying the configuration name and the flow
 * name given to the parent.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class FlowDefinitionNotFound extends InvalidFlowReference {
  
  private static final long serialVersionUID = 4866902960248310231L;
  
  public FlowDefinitionNotFound(String configurationName, String flowName) {
    super(configurationName, flowName);
  }
  
}
