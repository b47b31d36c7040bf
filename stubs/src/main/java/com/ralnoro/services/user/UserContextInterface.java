// Stand-in for the maker's platform user context: a logged-in user, its capabilities, identities and servers.
package com.ralnoro.services.user;

import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.session.SessionContextInterface;

import java.rmi.RemoteException;
import java.util.List;

public interface UserContextInterface {
	String getName();

	String getResolvedUserId();

	boolean hasCapability(String product, String capability);

	List<UserIdentityInterface> getIdentities() throws RemoteException;

	List<RepositoryInterface> getRepositories() throws RemoteException;

	List<ServerInterface> getServers() throws RemoteException;

	SessionContextInterface getSessionContext() throws RemoteException;

	boolean isDestroyed();
}
