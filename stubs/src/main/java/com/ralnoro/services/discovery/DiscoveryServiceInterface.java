// Stand-in for the maker's platform discovery service.
package com.ralnoro.services.discovery;

import java.rmi.RemoteException;

public interface DiscoveryServiceInterface {
	/** 1 while the service runs. */
	int getServiceState() throws RemoteException;
}
