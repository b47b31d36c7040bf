// Stand-in for the maker's platform information service: connects users to repositories by name.
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

public interface InformationServiceInterface {
	RepositoryInterface connectByName(UserContextInterface user, String repositoryName)
			throws ServiceException, RemoteException;

	/** 1 while the service runs. */
	int getServiceState() throws RemoteException;
}
