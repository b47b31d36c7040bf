/*
 * Supplies decision definitions from the engine's flow cache to the generic artifact manager,
 * which turns each event definition into a linked representation. Subclasses pick the media types
 * and the representation class; this class does lookup, name and label filtering, paging, and the
 * create and execute links each item gets.
 */
package com.ralnoro.dcsv.exec;

import com.ralnoro.analytics.ph.common.jaxb.EventDefinition;
import com.ralnoro.commons.rest.links.Link;
import com.ralnoro.commons.rest.links.Links;
import com.ralnoro.dcsv.rest.ArtifactManager;
import com.ralnoro.dcsv.rest.dto.DTOFactory;
import com.ralnoro.dcsv.rest.dto.DecisionDefinitionSummary;
import com.ralnoro.dcsv.rest.dto.Representation;
import com.ralnoro.dcsv.rest.dto.v1.DecisionDefinitionSummaryV1;
import com.ralnoro.dcsv.rest.util.LinkFactory;
import com.ralnoro.rtdm.implementation.Engine;
import com.ralnoro.rtdm.implementation.engine.FlowExecutionInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.web.bind.annotation.RequestMethod;

public abstract class EngineEventsManager<T extends Representation> extends ArtifactManager<T, EventDefinition> {

    protected final Engine _engine;

    public EngineEventsManager(String summaryMediaType, String selfMediaType, Engine engine) {
        super("decisionDefinitions", "/decisionDefinitions", summaryMediaType, selfMediaType);
        _engine = engine;
    }

    @Override
    protected EventDefinition loadOne(String name) throws Exception {
        FlowExecutionInterface flow = _engine.getRTDMObjectFactory().getCache().getFlowByEventName(name);
        // An unknown name yields null, which createRepresentation passes through, so callers get
        // null rather than an exception.
        if (flow == null) {
            return null;
        }
        return flow.getEventMetadata();
    }

    /** The event definition of a decision in the engine's cache, or null (read requests against it). */
    public EventDefinition getEventDefinition(String name) throws Exception {
        return loadOne(name);
    }

    @Override
    protected List<T> loadAll(LongHolder count, final long lStart, final long window_end, final String name, final String displayName) throws Exception {
        Collection<FlowExecutionInterface> flows = _engine.getRTDMObjectFactory().getCache().getFlows();

        List<T> retVal = new ArrayList<>();
        long index = 0;
        for (FlowExecutionInterface flow : flows) {
            EventDefinition eventDefinition = flow.getEventMetadata();
            // A null filter matches everything; otherwise name and display name must match
            // exactly.
            if (((name == null) || name.equals(eventDefinition.getName())) && ((displayName == null) || displayName.equals(eventDefinition.getDisplayName()))) {
                // Only matches inside [lStart, window_end) are converted; for example start 10
                // with limit 10 gives window_end 20 and keeps matches 10 through 19.
                if ((index >= lStart) && (index < window_end)) {
                    T t = createRepresentation(eventDefinition);
                    retVal.add(t);
                }

                // Counts every match, not just those in the window, so count ends as the total;
                // with no matches it keeps its initial 0.
                count.setValue(++index);
            }
        }

        return retVal;
    }
    
    protected String getId(T t) {
		// Summary V1 exposes its id as decisionId, so each supported representation family is read
		// through its own getter; any other type throws.
		if (t instanceof DecisionDefinitionSummary) {
			return ((DecisionDefinitionSummary)t).getId();
		} else if (t instanceof DecisionDefinitionSummaryV1) {
			return ((DecisionDefinitionSummaryV1)t).getDecisionId();
		}
		throw new RuntimeException("This class only supports the 2 versions of decision definition representation");
	}

	@Override
    protected void addLinks(T t, Links links, Link selfLink) {
        // Add new links for this decision:
		String id = getId(t);
		// Both the create and execute links embed the id passed through DTOFactory.safeString and
		// accept the decision request JSON media type.
		String uri = "/decisions/" + DTOFactory.safeString(id);
		links.add(LinkFactory.create(RequestMethod.POST, "create", uri, "application/vnd.sas.decision.request+json"));
		uri = "/jobs?decisionId=" + DTOFactory.safeString(id);
		links.add(LinkFactory.create(RequestMethod.POST, "execute", uri, "application/vnd.sas.decision.request+json"));
    }

}
