package com.ralnoro.tap.util;

import com.ralnoro.analytics.ph.common.util.WorkingSet;

import java.util.List;

/**
 * Interface for repository access used by Activator
 */
public interface ArtifactDAO {
	/**
	 * Return a WorkingSet consisting of only a Working set whose name is always
	 * "Active" which contains only the active flow definitions.
	 * @param repositoryName The name of the repository to use
	 * @return the WorkingSet of flows
	 * @throws Exception
	 */
	WorkingSet getActiveItems(String repositoryName) throws Exception;
	
	/**
	 * Return a List of WorkingSets restricted to a single flow and its dependents where
	 * the names of the Working sets match the name of the flow in the input
	 * @param flowNames The list of names of flows to create WorkingSets for
	 * @param repositoryName The name of the repository to use
	 * @return the List of WorkingSet pf flows and dependents. The order of this list will always be the same
	 * as the input flowNames list.
	 * @throws Exception
	 */
	List<WorkingSet> getFlowsAndDependentsFromList(String repositoryName, List<String> flowNames) throws Exception;
	
	/**
	 * Flows listed in activeFlowNames will be set Active in the engine repository, and flows listed
	 * in inactiveFlowNames will be set Inactive in the engine repository.
	 * @param repositoryName The name of the repository to use
	 * @param activeFlowNames List of flows to set active. Null is allowed
	 * @param inactiveFlowNames List of flows to set inactive. Null is allowed
	 * @throws Exception 
	 */
	void setFlowsActive(String repositoryName, List<String> activeFlowNames, List<String> inactiveFlowNames) throws Exception;
}
