package com.ralnoro.dcsv.admin;

import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryItemCollectionInterface;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositorySelectionCriteria;
import com.ralnoro.commons.rest.links.Link;
import com.ralnoro.commons.rest.links.Links;
import com.ralnoro.commons.rest.util.ResourceCollection;
import com.ralnoro.dcsv.rest.RepositoryArtifactManager;
import com.ralnoro.dcsv.rest.dto.DTOFactory;
import com.ralnoro.dcsv.rest.dto.DecisionFlowSummary;
import com.ralnoro.dcsv.rest.exceptions.DecisionFlowNotFoundException;
import com.ralnoro.dcsv.rest.exceptions.InternalServerException;
import com.ralnoro.dcsv.rest.exceptions.RESTException;
import com.ralnoro.dcsv.rest.util.LinkFactory;
import com.ralnoro.rtdm.smartobj.serializable.RDMSmartType;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Decision flow based implementation
 */
public class DecisionFlowManager extends RepositoryArtifactManager<DecisionFlowSummary, FlowDefinition>
{
    /**
     * Shared logger for this manager.
     */
    private static final Logger _logger = LogManager.getLogger(DecisionFlowManager.class);

    private final String _decisionId;

    private final Boolean _active;

    /**
     * Constructor
     * 
     * @param collectionName the name to give the collection if a collection
     *            element is returned
     * @param collectionMapping the media type mapping for the entire collection
     * @param summaryMediaType the media type to use for elements in the
     *            collection if summary information is returned
     * @param selfMediaType the media type to use for elements in the
     *            collection if full detail is returned
     * @param decisionId if set to non-null, the flows which do not use the decision id with this name will be filtered out of the list of decision
     *            flows returned.
     * @param active if non-null, only flows whose active state matches this value are returned
     */
    public DecisionFlowManager(String collectionName,
                               String collectionMapping,
                               String summaryMediaType,
                               String selfMediaType,
                               String decisionId,
                               Boolean active)
    {
        // The flow filters are fixed at construction, so each differently filtered listing needs
        // its own manager instance.
        super(collectionName, collectionMapping, summaryMediaType, selfMediaType);
        _decisionId = decisionId;
        _active = active;
    }

    @Override
    protected DecisionFlowSummary fromJAXB(FlowDefinition r)
    {
        return DecisionFlowSummary.fromJAXB(r);
    }

    /**
     * @throws Exception
     * @see com.ralnoro.dcsv.rest.RepositoryArtifactManager#loadOne(com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface,
     *      java.lang.String)
     */
    @Override
    protected FlowDefinition loadOne(RDMRepositoryInterface repository, String name) throws Exception
    {
        return repository.getFlow(name);
    }

    /**
     * Load all of the definitions. This method should run a query to retrieve the objects from the repository.
     * 
     * @see com.ralnoro.dcsv.rest.RepositoryArtifactManager#loadAll(com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface  ,
     *      com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryItemCollectionInterface, java.lang.String) query
     */
    @Override
    protected void loadAll(RDMRepositoryInterface repository, RDMRepositoryItemCollectionInterface collector, String name) throws Exception
    {
        // Builds one repository query for flows named by name; the related-object slots restrict
        // results to flows tied to an EVENT object named _decisionId. A null _active maps to
        // ALL_ITEMS, TRUE to ACTIVE_ITEMS and FALSE to INACTIVE_ITEMS, so the filter is three-way
        // rather than boolean.
        RDMRepositorySelectionCriteria criteria = new RDMRepositorySelectionCriteria(
                                                                                     new String[] { name },
                                                                                     new RDMSmartType[] { RDMSmartType.FLOW },
                                                                                     null,
                                                                                     RDMRepositorySelectionCriteria.RelatedObjects.OBJECT_ONLY,
                                                                                     _active == null ? RDMRepositorySelectionCriteria.ActiveObjects.ALL_ITEMS : (_active
                                                                                                                                                                                .booleanValue() ? RDMRepositorySelectionCriteria.ActiveObjects.ACTIVE_ITEMS
                                                                                                                                                                                                                                : RDMRepositorySelectionCriteria.ActiveObjects.INACTIVE_ITEMS),
                                                                                     new String[] { _decisionId },
                                                                                     new RDMSmartType[] { RDMSmartType.EVENT },
                                                                                     null,
                                                                                     null);

        // Issue the query

        repository.get(collector, criteria);

    }

    /**
     * @see com.ralnoro.dcsv.rest.RepositoryArtifactManager#addLinks(com.ralnoro.dcsv.rest.dto.Identified, com.ralnoro.commons.rest.links.Links, Link)
     */
    @Override
    protected void addLinks(DecisionFlowSummary t, Links links, Link selfLink)
    {
        // The decision id is passed through DTOFactory.safeString before concatenation so a
        // summary without a decision id still yields a link string instead of failing the build of
        // the link set.
        String uri = "/decisionDefinitions/" + DTOFactory.safeString(t.getDecisionId());
        Link decisionDefinitionLink = LinkFactory.create(RequestMethod.GET, "decisionDefinition", uri, "application/vnd.sas.decision.definition.summary");
        links.add(decisionDefinitionLink);

        // active link
        links.add(LinkFactory.createChildLink(selfLink, "active", RequestMethod.GET, "text/plain"));
        // GET and PUT share the "active" child path and differ only in method; both use text/plain
        // because getActive returns the bare string "true" or "false".
        links.add(LinkFactory.createChildLink(selfLink, "active", RequestMethod.PUT, "text/plain"));
    }

    /**
     * @see com.ralnoro.dcsv.rest.RepositoryArtifactManager#addLinks(com.ralnoro.commons.rest.util.ResourceCollection,
     *      com.ralnoro.commons.rest.links.Links, java.util.Map)
     */
    @Override
    protected void addLinks(ResourceCollection<DecisionFlowSummary> c, Links links, Map<String, Object> parameters)
    {
        // The batch update link is a POST on the collection path itself, added once per collection
        // whatever its contents, including an empty one.
        Link doBatchUpdate = LinkFactory.create(RequestMethod.POST, "batchUpdate", "/decisionFlows", "application/vnd.sas.decision.batch.update.request");
        links.add(doBatchUpdate);
    }

    /**
     * @see com.ralnoro.dcsv.rest.RepositoryArtifactManager#addCollectionParameters(java.util.Map)
     */
    @Override
    protected void addCollectionParameters(Map<String, Object> parameters)
    {
        // Only filters that were actually set are echoed into the collection parameters, so links
        // built from them reproduce the same query; a null filter adds no key.
        if(_decisionId != null)
        {
            parameters.put("decisionId", _decisionId);
        }
        if(_active != null)
        {
            parameters.put("active", _active);
        }
    }

    /**
     * Gets the active state of this decision flow
     * 
     * @param id the id of the decision flow
     * @return "true" or "false"
     * @throws RESTException if the decision flow does not exist or cannot be read
     */
    public String getActive(String id) throws RESTException
    {
        try
        {
            // A null result means no flow with this id was found, reported as not found rather
            // than as a server error.
            DecisionFlowSummary decisionFlow = getT(id);
            if(decisionFlow == null)
            {
                throw new DecisionFlowNotFoundException(id);
            }
            // Returns the string form of the boolean, for example "true", matching the text/plain
            // media type advertised on the active link.
            return Boolean.toString(decisionFlow.isActive());
        }
        catch (RESTException e)
        {
            // exceptions of this type can be thrown directly
            throw e;
        }
        catch (Exception e)
        {
            // Any non-REST failure, such as a repository error, is wrapped so callers only ever
            // see RESTException subtypes.
            throw new InternalServerException(e);
        }
    }
}
