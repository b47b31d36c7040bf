// Stand-in for the maker's metadata repository connection: searches typed metadata objects and browses their raw data.
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;
import java.util.List;

public interface OMIRepositoryInterface extends RepositoryInterface {
	/** The metadata objects the filter selects. */
	@SuppressWarnings("rawtypes")
	List search(Filter filter) throws ServiceException, RemoteException;

	/** The objects the filter's template selects, as {@link com.ralnoro.services.information.browse.BrowseMetadataInterface}. */
	@SuppressWarnings("rawtypes")
	List browseSearch(Filter filter) throws ServiceException, RemoteException;

	String getHost() throws ServiceException, RemoteException;

	ServerInterface getServer() throws ServiceException, RemoteException;

	void close();
}
