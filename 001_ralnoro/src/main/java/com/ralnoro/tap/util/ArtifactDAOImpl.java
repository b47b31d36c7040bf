/*
 * Implements repository access by connecting to the named repository through the session on each
 * call. Reads fill new InMemoryWorkingSet objects from the repository, and writes toggle each
 * flow's active flag one name at a time.
 */
package com.ralnoro.tap.util;

import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryInterface;
import com.ralnoro.analytics.ph.common.objectstore.impl.RDMRepositoryFactory;
import com.ralnoro.analytics.ph.common.util.InMemoryWorkingSet;
import com.ralnoro.analytics.ph.common.util.WorkingSet;
import com.ralnoro.rtdm.smartobj.serializable.RDMSmartType;
import com.ralnoro.services.session.SessionContextInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Artifact DAO that uses the RDM method of accessing the repository.
 */
public class ArtifactDAOImpl implements ArtifactDAO {
	private SessionContextInterface _session;
	
	public SessionContextInterface getSession() {
		return _session;
	}


	public void setSession(SessionContextInterface session) {
		this._session = session;
	}
	
	/**
	 * A connection is requested for every DAO method, and both the session and the repository name
	 * must be set first.
	 */
	private RDMRepositoryInterface getRepository(String repositoryName) {
		if (_session == null) {
			throw new NullPointerException("Session not set");
		}
		if (repositoryName == null) {
			throw new NullPointerException("Repository name not set");
		}
		return RDMRepositoryFactory.connect(repositoryName, _session);
	}
	
	public WorkingSet getActiveItems(String repositoryName) throws Exception {
		RDMRepositoryInterface repository = getRepository(repositoryName);
		WorkingSet retVal =  new InMemoryWorkingSet("Active");
		
		repository.getActiveItems(retVal);
		
		return retVal;
	}
	
	public List<WorkingSet> getFlowsAndDependentsFromList(String repositoryName, List<String> flowNames) throws Exception {
		if (flowNames == null) {
			throw new NullPointerException("flowNames is null");
		}
		// Working sets are built in input order and each is named after its flow, so the result
		// lines up with flowNames by index. An empty list still connects and returns an empty
		// list.
		List<WorkingSet> retVal = new ArrayList<WorkingSet>(flowNames.size());
		RDMRepositoryInterface repository = getRepository(repositoryName);
		for (String flowName : flowNames) {
			WorkingSet ws =  new InMemoryWorkingSet(flowName);
			repository.getItemAndReferencedItems(ws, RDMSmartType.FLOW, flowName);
			retVal.add(ws);
		}
		return retVal;
	}
	
	 public void setFlowsActive(String repositoryName, List<String> activeFlowNames, List<String> inactiveFlowNames) throws Exception {
		 RDMRepositoryInterface repository = getRepository(repositoryName);
		 // Inactive flags are cleared before active ones are set, so a name present in both lists
		 // ends up active. Either list may be null and is then skipped.
		 if (inactiveFlowNames != null) {
			 for (String flowName : inactiveFlowNames) {
				 repository.setFlowActive(flowName, false);
			 }
		 }
		 if (activeFlowNames != null) {
			 for (String flowName : activeFlowNames) {
				 repository.setFlowActive(flowName, true);
			 }
		 }
	 }

}
