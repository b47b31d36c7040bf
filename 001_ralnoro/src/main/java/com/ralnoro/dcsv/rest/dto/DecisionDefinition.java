package com.ralnoro.dcsv.rest.dto;

import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.Map;

/**
 * Full decision definition: the summary fields plus input and output variable-to-type maps.
 */
@XmlRootElement(name = "decisionDefinition")
public class DecisionDefinition extends DecisionDefinitionSummary {

  /**
   * This shadows the summary's own VERSION and is what both constructors pass up, so the two types
   * can be versioned independently.
   */
  private static final int VERSION = 2; // UPDATE THIS WHEN MAKING BACKWARDS-INCOMPATIBLE CHANGES

  protected Map<String, String> _inputs;
  protected Map<String, String> _outputs;

  /**
   * Constructs an empty Decision Definition, used for JSON deserialization
   * 
   */
  public DecisionDefinition() {
    super(VERSION);
  }

  /**
   * Constructs a Decision Definition
   * 
   */
  public DecisionDefinition(String id, String label, String description, String created,
      String modified, String lastModifiedBy, Boolean timeoutenabled, Double timeout,
      Map<String, String> inputs, Map<String, String> outputs) {
    super(VERSION, id, label, description, created, modified, lastModifiedBy, timeoutenabled,
        timeout);

    _inputs = inputs;
    _outputs = outputs;
  }

  /**
   * @return a Map of the input variable names to their types expected by the Decision Definition
   */

  public Map<String, String> getInputs() {
    return _inputs;
  }

  public void setInputs(Map<String, String> inputs) {
    _inputs = inputs;
  }

  /**
   * @return a Map of the output variable names to their types produced by the Decision Definition
   */

  public Map<String, String> getOutputs() {
    return _outputs;
  }

  public void setOutputs(Map<String, String> outputs) {
    _outputs = outputs;
  }

  /**
   * Creates a DecisionDefinition object with the summary details, inputs and outputs populated.
   * 
   * @param eventDefinition
   * @return the DecisionDefinition object
   */

  public static DecisionDefinition fromJAXB(EventDefinition eventDefinition) {
    // Null in, null out, so callers can map lookups that may miss without a guard.
    if (eventDefinition == null) {
      return null; // No mapping to be done, all dependents have null mapped
    }

    DecisionDefinition retVal = new DecisionDefinition();
    DTOFactory.populate(retVal, eventDefinition);
    return retVal;
  }

}
