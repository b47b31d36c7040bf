// Stand-in for the maker's platform session service: opens sessions for users.
package com.ralnoro.services.session;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

public interface SessionServiceInterface {
	SessionContextInterface newSessionContext(UserContextInterface user) throws ServiceException, RemoteException;

	/** 1 while the service runs. */
	int getServiceState() throws RemoteException;
}
