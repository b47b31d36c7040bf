// Stand-in for the maker's platform information service: connects a user to a repository of its servers by name.
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

public class InformationService implements InformationServiceInterface {
	@Override
	public RepositoryInterface connectByName(UserContextInterface user, String repositoryName)
			throws ServiceException, RemoteException {
		for (ServerInterface server : user.getServers()) {
			RepositoryInterface repository = server.getFoundationRepository();
			if (repository.getName().equalsIgnoreCase(repositoryName)) {
				return repository;
			}
		}
		throw new ServiceException("No repository " + repositoryName + " for user " + user.getName());
	}

	@Override
	public int getServiceState() {
		return 1;
	}
}
