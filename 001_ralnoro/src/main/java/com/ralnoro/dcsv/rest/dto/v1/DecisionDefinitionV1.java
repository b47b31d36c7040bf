/*
 * Extends the decision summary with maps of inputs and outputs under a "decisionDefinition" root
 * element, always at version 1. fromJAXB fills a new instance through DTOFactory.populate rather
 * than copying fields itself, and returns null for a null event definition.
 */
package com.ralnoro.dcsv.rest.dto.v1;

import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.dcsv.rest.dto.DTOFactory;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.Map;

@XmlRootElement(name = "decisionDefinition")
public class DecisionDefinitionV1 extends DecisionDefinitionSummaryV1 {
	private static final int VERSION = 1;

	/**
	 * Both maps are held by reference as passed in, so later changes to the caller's map show
	 * through the DTO.
	 */
	protected Map<String, String> _inputs;
	protected Map<String, String> _outputs;

	public DecisionDefinitionV1() {
		// Uses the version-taking parent constructor so this class's own VERSION reaches
		// Representation.
		super(VERSION);
	}

	public DecisionDefinitionV1(final String decisionId, final String description, final String created,
			final String modified, final Map<String, String> inputs, final Map<String, String> outputs) {
		super(VERSION, decisionId, description, created, modified);
		_inputs = inputs;
		_outputs = outputs;
	}

	public Map<String, String> getInputs() {
		return _inputs;
	}

	public void setInputs(final Map<String, String> inputs) {
		_inputs = inputs;
	}

	public Map<String, String> getOutputs() {
		return _outputs;
	}

	public void setOutputs(final Map<String, String> outputs) {
		_outputs = outputs;
	}

	public static DecisionDefinitionV1 fromJAXB(final EventDefinition eventDefinition) {
		if (eventDefinition == null) {
			return null;
		}
		final DecisionDefinitionV1 retVal = new DecisionDefinitionV1();
		DTOFactory.populate(retVal, eventDefinition);
		return retVal;
	}
}
