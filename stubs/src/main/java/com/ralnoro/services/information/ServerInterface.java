// Stand-in for the maker's metadata server as seen by one user: its foundation repository, searches and path lookups.
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.List;

public interface ServerInterface {
	UserContextInterface getUserContext();

	RepositoryInterface getFoundationRepository() throws ServiceException, RemoteException;

	@SuppressWarnings("rawtypes")
	List search(Filter filter) throws ServiceException, RemoteException;

	/** The folder or item at the path, or null when there is none. */
	Object getObjectByPath(PathUrl path) throws ServiceException, RemoteException;
}
