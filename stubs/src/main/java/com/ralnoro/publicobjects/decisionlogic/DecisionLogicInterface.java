// Stand-in for the maker's DecisionLogic metadata object: a published decision flow with its artifacts and code.
package com.ralnoro.publicobjects.decisionlogic;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;

public interface DecisionLogicInterface {
	void publish(String topFlowName, String description, Collection<DSArtifact> artifacts,
			HashMap<DLTarget, String> sourceCode, Collection<DSVariable> inputs, Collection<DSVariable> outputs)
			throws ServiceException, RemoteException;

	void delete() throws ServiceException, RemoteException;
}
