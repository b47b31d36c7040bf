// Stand-in for the maker's metadata-server binding of the repository: one stored item (see RDMDirectory).
package com.ralnoro.rtdm.smartobj.impl;

import com.ralnoro.rtdm.smartobj.serializable.PutStatus;
import com.ralnoro.rtdm.smartobj.serializable.RDMRepositoryItem;
import com.ralnoro.rtdm.smartobj.serializable.RDMSmartType;
import com.ralnoro.services.ServiceException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Date;

/**
 * One stored repository item, known by name and type. Its modify date moves on with every put and
 * every change of the active flag, so callers that compare dates see either change.
 */
public interface RDMSmartObjectInterface {
	String getName();

	RDMSmartType getType();

	/** Re-reads the stored state; fails when the item is gone. */
	void refresh() throws ServiceException;

	/** The modified date as last read, to the millisecond. */
	Date getModifyDate() throws ServiceException, RemoteException;

	/** Stores the item's description, XML text, role and child links; the modified date moves on. */
	PutStatus put(RDMRepositoryItem item) throws IOException;

	/** Sets the active flag; the modified date moves on, as it is the reported activation time. */
	void setIsActive(boolean isActive);

	boolean getIsActive();

	void delete();
}
