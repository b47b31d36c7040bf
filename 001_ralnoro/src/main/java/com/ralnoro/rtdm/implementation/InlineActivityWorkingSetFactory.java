/*
 * Supplies working sets through the repository-based superclass, using an
 * InlineArtifactsWorkingSetLoader. The preLoad override adds the ActivityDefinition given at
 * construction to each working set it is handed, so that activity is present along with whatever
 * the loader provides.
 */
package com.ralnoro.rtdm.implementation;

import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface;
import com.ralnoro.analytics.ph.common.session.CredentialLookup;
import com.ralnoro.analytics.ph.common.util.WorkingSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A Factory that will return a WorkingSet with a single inline activity.
 */
public class InlineActivityWorkingSetFactory extends RepositoryWorkingSetFactory {
	private static final Logger _logger = LogManager.getLogger(InlineActivityWorkingSetFactory.class);

	private final ActivityDefinition _activity;

	public InlineActivityWorkingSetFactory(RDMRepositoryInterface repository, CredentialLookup credentialLookup, ActivityDefinition activity) {
		super("InlineActivityWorkingSetFactory", new InlineArtifactsWorkingSetLoader(), repository, credentialLookup);
		_activity = activity;
	}


	@Override
	protected void preLoad(WorkingSet ws){
		// The trace check avoids building the message string when tracing is off.
		if(_logger.isTraceEnabled()){
			_logger.trace("Using supplied activity: "+_activity.getName());
		}
		// The same activity instance is added to every working set passed in.
		ws.add(_activity);
	}

}
