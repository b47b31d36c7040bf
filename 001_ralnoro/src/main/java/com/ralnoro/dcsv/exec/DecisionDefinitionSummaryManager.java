/*
 * Builds decision definition summaries from engine event metadata, using the summary media type
 * for both the collection and each item's self link.
 */
package com.ralnoro.dcsv.exec;

import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.commons.rest.links.Link;
import com.ralnoro.commons.rest.links.Links;
import com.ralnoro.dcsv.rest.dto.DecisionDefinitionSummary;
import com.ralnoro.rtdm.implementation.Engine;

public class DecisionDefinitionSummaryManager extends EngineEventsManager<DecisionDefinitionSummary> {

	public DecisionDefinitionSummaryManager(Engine engine) {
		super("application/vnd.sas.decision.definition.summary", 
			  "application/vnd.sas.decision.definition.summary",
			  engine);
	}

	@Override
	protected DecisionDefinitionSummary fromJAXB(EventDefinition r) {
		return DecisionDefinitionSummary.fromJAXB(r);
	}
	
	@Override
	protected void addLinks(DecisionDefinitionSummary t, Links links, Link selfLink) {
		// A second self link to the same item, retyped so clients can reach the full definition
		// form; it is added before the inherited create and execute links.
		Link link = buildSelfLink(t.getId());
		link.setType("application/vnd.sas.decision.definition");
		links.add(link);
		super.addLinks(t, links, selfLink);
	}

}
