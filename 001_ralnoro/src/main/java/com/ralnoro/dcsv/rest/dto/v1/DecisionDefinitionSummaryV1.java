/*
 * Carries a decision definition's id, description and created and modified timestamps as XML
 * attributes of a "decisionDefinitionSummary" element, with the version held by the Representation
 * parent. There are two constructor chains: those without a version fix it at 1, while those with
 * a version let a subclass supply its own before the fields are set. fromJAXB copies the name,
 * description and timestamps from an event definition, passing each timestamp through
 * DTOFactory.safeTimestamp.
 */
package com.ralnoro.dcsv.rest.dto.v1;

import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.dcsv.rest.dto.DTOFactory;
import com.ralnoro.dcsv.rest.dto.Representation;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "decisionDefinitionSummary")
public class DecisionDefinitionSummaryV1 extends Representation {
	private static final int VERSION = 1;

	private String _decisionId;
	private String _description;
	private String _created;
	private String _modified;

	public DecisionDefinitionSummaryV1() {
		super(VERSION);
	}

	/**
	 * Lets subclasses such as DecisionDefinitionV1 pass their own version to the parent instead of
	 * the fixed 1.
	 */
	public DecisionDefinitionSummaryV1(final int version) {
		super(version);
	}

	public DecisionDefinitionSummaryV1(final String decisionId, final String description, final String created,
			final String modified) {
		// Delegating to this() sets the version to 1 before the four fields are assigned.
		this();
		_decisionId = decisionId;
		_description = description;
		_created = created;
		_modified = modified;
	}

	public DecisionDefinitionSummaryV1(final int version, final String decisionId, final String description,
			final String created, final String modified) {
		this(version);
		_decisionId = decisionId;
		_description = description;
		_created = created;
		_modified = modified;
	}

	/**
	 * This is the only attribute declared required; the description and timestamps may be absent.
	 */
	@XmlAttribute(required = true)
	public String getDecisionId() {
		return _decisionId;
	}

	public void setDecisionId(final String decisionId) {
		_decisionId = decisionId;
	}

	@XmlAttribute(required = false)
	public String getDescription() {
		return _description;
	}

	public void setDescription(final String description) {
		_description = description;
	}

	@XmlAttribute(required = false)
	public String getCreated() {
		return _created;
	}

	public void setCreated(final String created) {
		_created = created;
	}

	@XmlAttribute(required = false)
	public String getModified() {
		return _modified;
	}

	public void setModified(final String modified) {
		_modified = modified;
	}

	@Override
	public String toString() {
		return "DecisionDefinitionSummaryV1 [" + super.toString() + ", _decisionId=" + _decisionId + ", _description="
				+ _description + ", _created=" + _created + ", _modified=" + _modified + "]";
	}

	public static DecisionDefinitionSummaryV1 fromJAXB(final EventDefinition eventDefinition) {
		if (eventDefinition == null) {
			return null;
		}
		final DecisionDefinitionSummaryV1 retVal = new DecisionDefinitionSummaryV1();
		// The event definition's name becomes the decision id.
		retVal.setDecisionId(eventDefinition.getName());
		retVal.setDescription(eventDefinition.getDescription());
		retVal.setCreated(DTOFactory.safeTimestamp(eventDefinition.getCreated()));
		retVal.setModified(DTOFactory.safeTimestamp(eventDefinition.getModified()));
		return retVal;
	}
}
