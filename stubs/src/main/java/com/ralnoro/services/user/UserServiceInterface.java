// Stand-in for the maker's platform user service: logs users in.
package com.ralnoro.services.user;

import java.rmi.RemoteException;

public interface UserServiceInterface {
	UserContextInterface newUser(String userName, String password, String domain)
			throws UserInitializationException, RemoteException;

	/** 1 while the service runs. */
	int getServiceState() throws RemoteException;
}
