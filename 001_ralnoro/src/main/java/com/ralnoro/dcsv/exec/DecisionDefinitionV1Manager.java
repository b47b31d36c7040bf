/*
 * Version 1 counterpart of the full definition manager: builds detailed representations from
 * engine event metadata and advertises collections with the summary media type.
 */
package com.ralnoro.dcsv.exec;

import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.commons.rest.links.Link;
import com.ralnoro.commons.rest.links.Links;
import com.ralnoro.dcsv.rest.dto.v1.DecisionDefinitionV1;
import com.ralnoro.rtdm.implementation.Engine;

public class DecisionDefinitionV1Manager extends EngineEventsManager<DecisionDefinitionV1> {

	public DecisionDefinitionV1Manager(Engine engine) {
		super("application/vnd.sas.decision.definition.summary", 
			  "application/vnd.sas.decision.definition",
			  engine);
	}

	@Override
	protected DecisionDefinitionV1 fromJAXB(EventDefinition r) {
		return DecisionDefinitionV1.fromJAXB(r);
	}
	
	@Override
	protected void addLinks(DecisionDefinitionV1 t, Links links, Link selfLink) {
		// Links to the summary form of the same decision, keyed by its decision id.
		links.add(buildSelfSummaryLink(t.getDecisionId()));
		super.addLinks(t, links, selfLink);
	}

}
