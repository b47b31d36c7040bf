/*
 * Version 1 counterpart of the summary manager: builds summaries from engine event metadata, with
 * the summary media type for collections and self links.
 */
package com.ralnoro.dcsv.exec;

import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.commons.rest.links.Link;
import com.ralnoro.commons.rest.links.Links;
import com.ralnoro.dcsv.rest.dto.v1.DecisionDefinitionSummaryV1;
import com.ralnoro.rtdm.implementation.Engine;

public class DecisionDefinitionSummaryV1Manager extends EngineEventsManager<DecisionDefinitionSummaryV1> {

	public DecisionDefinitionSummaryV1Manager(Engine engine) {
		super("application/vnd.sas.decision.definition.summary", 
			  "application/vnd.sas.decision.definition.summary",
			  engine);
	}

	@Override
	protected DecisionDefinitionSummaryV1 fromJAXB(EventDefinition r) {
		return DecisionDefinitionSummaryV1.fromJAXB(r);
	}
	
	@Override
	protected void addLinks(DecisionDefinitionSummaryV1 t, Links links, Link selfLink) {
		// Keyed by the decision id rather than getId, then retyped to the full definition media
		// type so clients can follow it to the detailed form.
		Link link = buildSelfLink(t.getDecisionId());
		link.setType("application/vnd.sas.decision.definition");
		links.add(link);
		super.addLinks(t, links, selfLink);
	}

}
