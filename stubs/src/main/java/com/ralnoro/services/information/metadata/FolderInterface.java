// Stand-in for the maker's metadata folder: makes new items and names its own path.
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

public interface FolderInterface {
	Object addNewItem(String name, String type) throws ServiceException, RemoteException;

	PathUrl getPathUrl() throws ServiceException, RemoteException;
}
