// Stand-in for the maker's metadata-server binding of the repository: a session's user and its metadata repository.
package com.ralnoro.rtdm.smartobj.impl;

import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.List;

public class SessionContextServices {
	private final UserContextInterface _user;
	private final List<RepositoryInterface> _repositories;

	/**
	 * Fetches the user context and its repository list once, here; either call may throw
	 * RemoteException.
	 */
	public SessionContextServices(SessionContextInterface sci) throws RemoteException {
		_user = sci.getUserContext();
		_repositories = _user.getRepositories();
	}

	public String getUserName() {
		return _user.getName();
	}

	/** The repository store reached with the session user's credentials. */
	public OMRRepository getAuthOMRRepository() {
		// Takes the first metadata repository in the user's list, and builds a new OMRRepository
		// on each call with this object as its session.
		for (RepositoryInterface repository : _repositories) {
			if (repository instanceof OMIRepositoryInterface) {
				return new OMRRepository(new OMRServices((OMIRepositoryInterface) repository, this));
			}
		}
		throw new IllegalStateException("User " + _user.getName() + " reaches no metadata repository");
	}
}
