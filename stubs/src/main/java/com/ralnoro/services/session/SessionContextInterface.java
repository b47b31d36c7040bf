// Stand-in for the maker's platform session context: one user's session, with an application lock.
package com.ralnoro.services.session;

import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;

public interface SessionContextInterface {
	UserContextInterface getUserContext() throws IllegalStateException, RemoteException;

	String getEntityKey() throws RemoteException;

	/** Locks the session for an application; returns the handle unlock takes. */
	Object lock(String application) throws IllegalStateException, RemoteException;

	void unlock(Object lock) throws IllegalArgumentException, IllegalStateException, RemoteException;

	void destroy() throws RemoteException;
}
