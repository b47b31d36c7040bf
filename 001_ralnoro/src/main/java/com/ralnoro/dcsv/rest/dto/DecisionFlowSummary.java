package com.ralnoro.dcsv.rest.dto;

import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * Summary of a decision flow. Here the decision ID is a separate field naming the decision the
 * flow belongs to, not the flow's own id.
 */
@XmlRootElement(name = "decisionFlowSummary")   
public class DecisionFlowSummary extends ManagedObject {
  
  private static final int VERSION = 1; // UPDATE THIS WHEN MAKING BACKWARDS-INCOMPATIBLE CHANGES
  
  private String _decisionId;
  /**
   * Primitive, so an absent value reads as false.
   */
  private boolean _active;
  
  public DecisionFlowSummary() {
    // Sets the version after the no-arg super constructor has run, unlike siblings that pass it to
    // super.
    setVersion(VERSION);
  }
  
  public DecisionFlowSummary(String id, String label, String description, String created, String modified, String lastModifiedBy, String decisionId, boolean active) {
    super(VERSION, id, label, description, created, modified, lastModifiedBy);
    _decisionId = decisionId;
    _active = active;
  }

  @XmlAttribute(required=false)
  public String getDecisionId() {
    return _decisionId;
  }

  public void setDecisionId(String decisionId) {
    _decisionId = decisionId;
  }

  @XmlAttribute(required = false)
  public boolean isActive() {
    return _active;
  }

  public void setActive(boolean active) {
    _active = active;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return "DecisionFlowSummary [" + super.toString() + ", _decisionId=" + _decisionId + ", _active=" + _active + "]";
  }
  
  /**
   * Creates a DecisionFlowSummary object with just the summary details populated. 
   * Use this when you just want to collect a list of Decision Flows and not the guts of them.
   * 
   * @param flowDefinition
   * @return the DecisionFlowSummary object
   */

  public static DecisionFlowSummary fromJAXB(FlowDefinition flowDefinition) {
    if (flowDefinition == null) {
      return null; // No mapping to be done, all dependents have null mapped
    }

    DecisionFlowSummary retVal = new DecisionFlowSummary();
    DTOFactory.populate(retVal, flowDefinition);
    return retVal;
  }
}
