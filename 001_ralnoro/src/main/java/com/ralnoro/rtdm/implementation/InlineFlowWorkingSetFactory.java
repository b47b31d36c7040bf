package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface;
import com.ralnoro.analytics.ph.common.session.CredentialLookup;
import com.ralnoro.analytics.ph.common.util.WorkingSet;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This factory will create a WorkingSet which contains the flow artifacts inlined
 * into a set of FlowDefinition instances. It will also load all the activities,
 * resources, and variables accessible from each of flows from the repository.
 *
 */
public class InlineFlowWorkingSetFactory extends RepositoryWorkingSetFactory {

	private final static Logger _logger = LogManager.getLogger(InlineFlowWorkingSetFactory.class);

	private final List<FlowDefinition> _flows;

	/**
	 *
	 * This factory creates a working set of the provided flow definitions. It will also bring in all
	 * reachable activities, resources, and other dependent artifacts.
	 *
	 * @param repository The repository
	 * @param credentialLookup Where to look for credentials
	 * @param flows The flow definitions to put in the working set
	 */
	public InlineFlowWorkingSetFactory(RDMRepositoryInterface repository, CredentialLookup credentialLookup, List<FlowDefinition> flows)
	{
		// Uses InlineArtifactsWorkingSetLoader, so the dependency pass sees the flows added in
		// preLoad.
		super("InlineFlowWorkingSetFactory", new InlineArtifactsWorkingSetLoader(), repository, credentialLookup);
		this._flows = flows;
	}

	// Adds all supplied flows to the working set before dependencies are loaded.
	@Override
	protected void preLoad(WorkingSet ws)
	{
		// _flows must not be null; an empty list yields a working set holding only the library
		// resources and their children.
		for (FlowDefinition flow : _flows)
		{
			if (_logger.isTraceEnabled())
				_logger.trace("Using supplied flow: " + flow.getName());
			ws.addFlow(flow);
		}
	}
}
