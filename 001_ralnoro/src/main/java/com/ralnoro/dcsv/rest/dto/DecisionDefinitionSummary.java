package com.ralnoro.dcsv.rest.dto;

import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * Summary view of a decision; the decision ID is the inherited id seen under another name.
 */
@XmlRootElement(name = "decisionDefinitionSummary")   
public class DecisionDefinitionSummary extends ManagedObject {
  
  /**
   * Used only by the public constructors; subclasses pass their own version through the protected
   * ones.
   */
  private static final int VERSION = 2; // UPDATE THIS WHEN MAKING BACKWARDS-INCOMPATIBLE CHANGES
  
  private Boolean _timeoutEnabled;
  private Double _timeout;
  
  
  /**
   * Constructs an empty Decision Definition Summary, used for JSON deserialization
   * 
   */
  public DecisionDefinitionSummary() {
    super(VERSION);
  }

  /**
   * Constructs a Decision Definition Summary
   * 
   */
  public DecisionDefinitionSummary(String id, String label, String description, String created, String modified, String lastModifiedBy, Boolean timeoutEnabled, Double timeout) {
    super(VERSION, id, label, description, created, modified, lastModifiedBy);
    _timeoutEnabled = timeoutEnabled;
    _timeout = timeout;
  }

  /**
   * Constructs a Decision Definition Summary
   * 
   */
  protected DecisionDefinitionSummary(int version) {
    super(version);
  }

  /**
   * Constructs a Decision Definition Summary
   * 
   */
  protected DecisionDefinitionSummary(int version, String id, String label, String description, String created, String modified, String lastModifiedBy, Boolean timeoutEnabled, Double timeout) {
    super(version, id, label, description, created, modified, lastModifiedBy);
    _timeoutEnabled = timeoutEnabled;
    _timeout = timeout;
  }

  /**
   * @return the internal name (decision ID) of the Decision Definition
   */
  @XmlAttribute(required=false)
  public String getDecisionId() {
    return getId();
  }
  
  public void setDecisionId(String id) {
    setId(id);
  }
  
  @XmlAttribute(required=false)
  public Boolean getTimeoutEnabled() {
    return _timeoutEnabled;
  }

  public void setTimeoutEnabled(Boolean timeoutEnabled) {
    _timeoutEnabled = timeoutEnabled;
  }

  @XmlAttribute(required=false)
  public Double getTimeout() {
    return _timeout;
  }

  public void setTimeout(Double timeout) {
    _timeout = timeout;
  }
  
  /**
   * Creates a DecisionDefinitionSummary object with just the summary details populated. 
   * Use this when you just want to collect a list of Decision Definitions and not the guts of them.
   * 
   * @param eventDefinition
   * @return the DecisionDefinitionSummary object
   */

  public static DecisionDefinitionSummary fromJAXB(EventDefinition eventDefinition) {
    if (eventDefinition == null) {
      return null; // No mapping to be done, all dependents have null mapped
    }

    DecisionDefinitionSummary retVal = new DecisionDefinitionSummary();
    DTOFactory.populate(retVal, eventDefinition);
    return retVal;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return "DecisionDefinitionSummary [" + super.toString() + ", _timeoutEnabled=" + _timeoutEnabled + ", _timeout=" + _timeout + "]";
  }



}
