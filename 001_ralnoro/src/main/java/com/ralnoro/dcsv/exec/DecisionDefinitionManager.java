/*
 * Builds full decision definition representations from engine event metadata; collections are
 * advertised with the summary media type and single items with the definition type.
 */
package com.ralnoro.dcsv.exec;

import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.commons.rest.links.Link;
import com.ralnoro.commons.rest.links.Links;
import com.ralnoro.dcsv.rest.dto.DecisionDefinition;
import com.ralnoro.rtdm.implementation.Engine;

public class DecisionDefinitionManager extends EngineEventsManager<DecisionDefinition> {

	public DecisionDefinitionManager(Engine engine) {
		super("application/vnd.sas.decision.definition.summary", 
			  "application/vnd.sas.decision.definition",
			  engine);
	}

	@Override
	protected DecisionDefinition fromJAXB(EventDefinition r) {
		return DecisionDefinition.fromJAXB(r);
	}
	
	@Override
	protected void addLinks(DecisionDefinition t, Links links, Link selfLink) {
		// Adds a self link to the summary form of the same item ahead of the inherited create and
		// execute links.
		links.add(buildSelfSummaryLink(t.getId()));
		super.addLinks(t, links, selfLink);
	}

}
