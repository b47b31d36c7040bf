/*
 * Stores, reads and deletes managed objects as XML text in smart objects under a root directory
 * reached through the repository connection. The constructor caches the repository type and takes
 * a marshaller and unmarshaller from one shared JAXB context. All other calls fetch the root
 * directory from the connection again. Writes find or create the smart object, check the caller's
 * modified date against the stored one, and serialize the object. Reads turn selection criteria
 * into a filter, browse matching items and convert them back into managed objects, taking dates
 * and active state from the repository items rather than from the stored XML.
 */
package com.ralnoro.analytics.ph.common.objectstore.impl;

import com.ralnoro.analytics.ph.ResourceKey;
import com.ralnoro.analytics.ph.common.RTDMJaxbContext;
import com.ralnoro.analytics.ph.common.RTDMMarshaller;
import com.ralnoro.analytics.ph.common.RTDMUnmarshaller;
import com.ralnoro.analytics.ph.common.jaxb.FlowDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ManagedObjectType;
import com.ralnoro.analytics.ph.common.objectstore.api.ObjectStoreException;
import com.ralnoro.analytics.ph.common.objectstore.api.ObjectStoreItemNotFoundException;
import com.ralnoro.analytics.ph.common.objectstore.api.ObjectStoreOptimisticLockDateChangeException;
import com.ralnoro.analytics.ph.common.objectstore.api.ObjectStoreOptimisticLockDateRetrievalException;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryItemCollectionInterface;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositorySelectionCriteria;
import com.ralnoro.analytics.ph.common.util.ManagedObjectFactory;
import com.ralnoro.analytics.ph.common.util.TimeUtilities;
import com.ralnoro.analytics.ph.rt.GenericWorkingSet;
import com.ralnoro.rtdm.smartobj.impl.RDMDirectory;
import com.ralnoro.rtdm.smartobj.impl.RDMRepositoryType;
import com.ralnoro.rtdm.smartobj.impl.RDMSmartObjectInterface;
import com.ralnoro.rtdm.smartobj.serializable.FilterAllTypes;
import com.ralnoro.rtdm.smartobj.serializable.FilterBase;
import com.ralnoro.rtdm.smartobj.serializable.PutStatus;
import com.ralnoro.rtdm.smartobj.serializable.RDMRepositoryItem;
import com.ralnoro.rtdm.smartobj.serializable.RDMSmartType;
import com.ralnoro.rtdm.smartobj.serializable.RDMSmartTypeRole;
import com.ralnoro.services.ServiceException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

public class RDMRepository extends RDMRepositoryBase {

	/**
	 * One JAXB context is shared by every instance; each instance takes its own marshaller and
	 * unmarshaller from it in the constructor.
	 */
	private static final RTDMJaxbContext _jaxbContext = new RTDMJaxbContext();

	private final RDMRepositoryConnection m_connection;
	private final RDMRepositoryType m_type;

	protected RTDMMarshaller _marshaller;
	protected RTDMUnmarshaller _unmarshaller;

	protected RDMRepository(RDMRepositoryConnection connection) {
		// The connection must be assigned first, because _getType reads the root directory through
		// it; the type is read once here, so getType returns the value seen at construction.
		m_connection = connection;
		m_type = _getType();
		_marshaller = _jaxbContext.getMarshaller();
		_unmarshaller = _jaxbContext.getUnmarshaller();
	}

	@Override
	public RDMRepositoryConnection getConnection() {
		return m_connection;
	}

	/**
	 * A new converter is built on every call from this instance's marshaller and unmarshaller;
	 * _put writes with it and itemsToJaxbObjects reads with it, so both directions go through the
	 * same converter chain.
	 */
	protected XML2StringConverter getConverter() {
		return new FallbackXML2StringConverter(new GZipXML2StringConverter(_marshaller, _unmarshaller),
				new SimpleXML2StringConverter(_marshaller, _unmarshaller));
	}
	
	@Override
	public RDMRepositoryProperties getProperties() {
		// Only the create date is read from the root directory on each call; the type is the value
		// cached in the constructor.
		validateOperationAllowed(RDMRepositoryBase.Operation.READ);
		RDMDirectory rootDir = m_connection.get_rtdmRootDir();
		Date createDate = rootDir.getCreateDate();
		return new RDMRepositoryProperties(m_type, createDate);
	}
	
	private RDMRepositoryType _getType() {
		RDMDirectory rootDir = m_connection.get_rtdmRootDir();
		return rootDir.getRDMRepositoryType();
	}
	
	@Override
	public RDMRepositoryType getType() {
		return m_type;
	}

	/**
	 * Because this is empty, every validateOperationAllowed call in this class passes for READ,
	 * WRITE and ADMINISTER alike.
	 */
	@Override
	protected void validateOperationAllowed(RDMRepositoryBase.Operation op) {
		// all operations allowed
	}

	@Override
	protected void _delete(RDMSmartType type, String name) {
		validateOperationAllowed(RDMRepositoryBase.Operation.WRITE);
		// A null lookup result means the object does not exist; any failure from the delete itself
		// is wrapped with the delete error key.
		RDMSmartObjectInterface ent = findSmartObject(type, name);
		if (ent != null) {
			try {
				ent.delete();
			} catch (Throwable t) {
				throw new ObjectStoreException(ResourceKey.ObjectStoreDeleteError, t);
			}
		} else {
			throw new ObjectStoreItemNotFoundException(type, name);
		}
	}

	@Override
	public void deleteAll() {
		validateOperationAllowed(RDMRepositoryBase.Operation.WRITE);
		RDMDirectory rootDir = m_connection.get_rtdmRootDir();		
		// Lists the root directory's smart objects with a filter over all types, then deletes them
		// one by one.
		List<RDMSmartObjectInterface> items = rootDir.listSmartObjects(new FilterAllTypes(FilterBase.GET_NONE));
		Iterator<RDMSmartObjectInterface> it = items.iterator();
		while (it.hasNext()) {
			RDMSmartObjectInterface so = it.next();
			try {
				// A failed item is only logged, so the method returns normally even when some
				// items remain.
				so.delete();
			} catch (Throwable t) {	
				// If an error occurs deleting a single item, we don't want to give up and fail to delete the other objects
				logDeleteWarning(so, t);
			}
		}
	}

	/**
	 * Logs the original throwable t in both branches; the fallback branch exists because building
	 * the first message calls getName and getType, which may throw.
	 */
	private void logDeleteWarning(RDMSmartObjectInterface so, Throwable t) {
		try {
			// retrieving the name or type may itself fail
			_logger.warn("Error deleting SAS Decision Services item \"" + so.getName() + "\", type " + so.getType(), t);
		}
		catch (Throwable t1) {
			//nothing to do but log it because
			//we certainly can't print out name/type for it
			_logger.warn("Error deleting SAS Decision Services item.  Unable to retrieve type or name.", t);
		}
	}

	@Override
	public void get(RDMRepositoryItemCollectionInterface returnData, RDMSmartType type,
			RDMSmartTypeRole role) {
		validateOperationAllowed(RDMRepositoryBase.Operation.READ);
		
		// Selects only the objects themselves, active and inactive alike, with no parents or
		// children.
		RDMRepositorySelectionCriteria criteria =
			new RDMRepositorySelectionCriteria(
					type, role, RDMRepositorySelectionCriteria.RelatedObjects.OBJECT_ONLY,
					RDMRepositorySelectionCriteria.ActiveObjects.ALL_ITEMS);
		
		get(returnData, criteria);
	}

	/**
	 * The parent flag is true only for OBJECT_AND_PARENTS and the child flag only for
	 * OBJECT_AND_CHILDREN. For the active argument, ALL_ITEMS gives null, ACTIVE_ITEMS gives TRUE
	 * and any other option gives FALSE.
	 */
	private static FilterBase selectionCriteriaToOMRFilter(RDMRepositorySelectionCriteria criteria)
	{
		return FilterBase.createFilter(
				criteria.getRelatedObjOptions() == RDMRepositorySelectionCriteria.RelatedObjects.OBJECT_AND_PARENTS,
				criteria.getRelatedObjOptions() == RDMRepositorySelectionCriteria.RelatedObjects.OBJECT_AND_CHILDREN,
				criteria.getNames(),
				criteria.getTypes(),
				criteria.getRoles(),
				criteria.getActiveOptions() == RDMRepositorySelectionCriteria.ActiveObjects.ALL_ITEMS? null 
					: Boolean.valueOf(criteria.getActiveOptions() == RDMRepositorySelectionCriteria.ActiveObjects.ACTIVE_ITEMS),
				criteria.getChildNames(),
				criteria.getChildTypes(),
				criteria.getParentNames(),
				criteria.getParentTypes());
	}
	
	@Override
	protected void _get(RDMRepositoryItemCollectionInterface returnData, RDMRepositorySelectionCriteria criteria) {
		validateOperationAllowed(RDMRepositoryBase.Operation.READ);
		FilterBase omrFilter = selectionCriteriaToOMRFilter(criteria);
		// The filter's XML select string is built only when trace logging is on.
		if (_logger.isTraceEnabled()) {
			_logger.trace("OMRFilter created with criteria: " + omrFilter.getXMLSelectString());
		}
		RDMDirectory rootDir = m_connection.get_rtdmRootDir();
		List<RDMRepositoryItem> xmlList = rootDir.browseItems(omrFilter);
		itemsToJaxbObjects(xmlList, returnData);
	}
	
    @Override
    protected void _getCandidateLibraryResourcesAndChildren(GenericWorkingSet resourcesAndChildren) {
    	
		// Collects JDBC library resources together with their children, in any active state, into
		// the working set.
		RDMRepositorySelectionCriteria criteria =
			new RDMRepositorySelectionCriteria(
					RDMSmartType.RESOURCE, 
					RDMSmartTypeRole.Resource_JDBCLibrary, 
					RDMRepositorySelectionCriteria.RelatedObjects.OBJECT_AND_CHILDREN,
					RDMRepositorySelectionCriteria.ActiveObjects.ALL_ITEMS);
		
		get(resourcesAndChildren, criteria);
		
    }
	
	@Override
	protected PutStatus _put(ManagedObjectType obj) {
		validateOperationAllowed(RDMRepositoryBase.Operation.WRITE);
		// isNew and newObjectComplete drive the cleanup in the finally block. For example, if a
		// new object is created and convertToString then throws IOException, newObjectComplete
		// stays false. The skeletal object is deleted, and the ObjectStoreException still
		// propagates.
		boolean isNew = false;
		boolean newObjectComplete = false;
		String name = null;
		RDMSmartType type = null;
		RDMSmartObjectInterface smartObj = null;
		PutStatus status = null;
		try {
			type = ManagedObjectFactory.managedObjectToSmartType(obj);
			name = obj.getName();
			smartObj = findSmartObject(type, name);
			if (null == smartObj) {
				isNew = true;
				smartObj = createSmartObject(type, name);
			}
			else {
				try {
					// Refreshing makes the later getModifyDate reflect the stored state; a failure
					// here becomes a put error without the cause attached.
					smartObj.refresh();
				} catch (ServiceException e) {
					throw new ObjectStoreException(ResourceKey.ObjectStorePutError);
				}
			}
			// Newly created objects have nothing to compare against, so only existing ones get the
			// optimistic lock check.
			if (false == isNew) {
				verifyModifiedDateUnchanged(obj, smartObj);
			}
			String userName = m_connection.get_omrRepository().getOMRServices().getUserName();
			// Set before serialization so that the stored XML carries the current user as last
			// modifier.
			obj.setLastModifiedBy(userName);
			RDMRepositoryItem itemAttributes = new RDMRepositoryItem(isNew, obj.getDescription(),
					  getConverter().convertToString(obj), getRole(obj));
			// Fills the item's child list with the IDs of the object's direct children.
			getDirectChildItemIDs(itemAttributes.getChildItems(), obj);
			status = smartObj.put(itemAttributes);
			// Set only after put returns, so any exception before this point, checked or not,
			// triggers the cleanup.
			newObjectComplete = true;
		}
		catch (IOException e) {
			throw new ObjectStoreException(ResourceKey.ObjectStorePutError, e);
		}
		finally {
			if (isNew && !newObjectComplete) {
				try {
					smartObj.delete();
				}
				catch (Throwable t) {
					_logger.warn("Error deleting skeletal SAS Decision Services smart object \"" + name + "\", type " + type);
				}
			}
		}
		return status;
	}
	
	// Optimistic lock check: fails if the stored object's modified date differs from the one it had when read.
	private void verifyModifiedDateUnchanged(ManagedObjectType obj, RDMSmartObjectInterface smartObj) {
		XMLGregorianCalendar xmlGregorianCal = obj.getModified();

		// Objects without a modified date are overwritten unchecked, with only a warning logged.
		if (null == xmlGregorianCal) {
			_logger.warn("SASDS managed object, name = \"" + obj.getName() + "\", type = " + ManagedObjectFactory.managedObjectToSmartType(obj) + ": modified date is null. Overwriting existing object without modified date check.");
			return;
		}

		Calendar modifiedCalWhenRead = xmlGregorianCal.toGregorianCalendar();
		Date modifiedDateWhenRead = modifiedCalWhenRead.getTime();
		Date modifiedDateCurrent = null;
		try {
			// Retrieval failures raise the date-retrieval exception, which callers can tell apart
			// from the date-change exception below.
			modifiedDateCurrent = smartObj.getModifyDate();
		}
		catch (ServiceException e) {
			throw new ObjectStoreOptimisticLockDateRetrievalException(ManagedObjectFactory.managedObjectToSmartType(obj), obj.getName(), e);
		}
		catch (RemoteException e) {
			throw new ObjectStoreOptimisticLockDateRetrievalException(ManagedObjectFactory.managedObjectToSmartType(obj), obj.getName(), e);
		}
		// Date.equals compares to the millisecond, so any difference, however small, rejects the
		// write.
		if (!modifiedDateCurrent.equals(modifiedDateWhenRead)) {
			throw new ObjectStoreOptimisticLockDateChangeException(ManagedObjectFactory.managedObjectToSmartType(obj), obj.getName());
		}
	}

	public void getActiveFlows(RDMRepositoryItemCollectionInterface returnData) {
		validateOperationAllowed(RDMRepositoryBase.Operation.READ);
		RDMDirectory rootDir = m_connection.get_rtdmRootDir();
		// Active flow items go through the same conversion as filtered reads.
		List<RDMRepositoryItem> itemList = rootDir.browseActiveFlowItems(false);
		itemsToJaxbObjects(itemList, returnData);
	}

	@Override
	public void setFlowActive(String name, boolean isActive) {
		
		// Changing the active state needs ADMINISTER, while reading it in isFlowActive needs only
		// READ.
		validateOperationAllowed(RDMRepositoryBase.Operation.ADMINISTER);
		
		RDMSmartObjectInterface ent = findSmartObject(RDMSmartType.FLOW, name);
		
		if (null == ent) {
			throw new ObjectStoreItemNotFoundException(RDMSmartType.FLOW, name);
		}
		
		try {
			ent.setIsActive(isActive);
		} catch (Throwable t) {
			// The flow name and requested state go into the error, wrapping whatever the smart
			// object threw.
			throw new ObjectStoreException(ResourceKey.ObjectStoreSetFlowActiveError, new Object[] { name, Boolean.valueOf(isActive) }, t);
		}
		
		return;
	}

	@Override
	public boolean isFlowActive(String name) {
		
		validateOperationAllowed(RDMRepositoryBase.Operation.READ);
		
		RDMSmartObjectInterface ent = findSmartObject(RDMSmartType.FLOW, name);
		
		if (null == ent) {
			throw new ObjectStoreItemNotFoundException(RDMSmartType.FLOW, name);
		}
		
		try {
			// The answer comes from the repository, not from any stored flow XML.
			return ent.getIsActive();
		} catch (Throwable t) {
			throw new ObjectStoreException(ResourceKey.ObjectStoreIsFlowActiveError, new Object[] { name }, t);
		}

	}

	@Override
	public void close() {
		// Closing delegates entirely to the connection that this repository shares with its
		// callers.
		m_connection.close();
	}

	private RDMSmartObjectInterface createSmartObject(RDMSmartType type, String name) {
		RDMDirectory rootDir = m_connection.get_rtdmRootDir();
		return rootDir.createSmartObject(type, name);
	}

	private RDMSmartObjectInterface findSmartObject(RDMSmartType type, String name) {
		// Type and name are validated before lookup; the directory's null result for a missing
		// object is passed through to callers, which treat it as not found.
		validateTypeAndName(type, name);
		RDMDirectory rootDir = m_connection.get_rtdmRootDir();
		return rootDir.findSmartObject(type, name);
	}
	

	/**
	 * Errors are caught and logged per item, so one unreadable item is skipped without stopping
	 * the rest.
	 */
	private void itemsToJaxbObjects(List<RDMRepositoryItem> itemList, RDMRepositoryItemCollectionInterface returnData) {
		
		if (_logger.isTraceEnabled()) {
			_logger.trace("Converting OMR data to XML for " + itemList.size() + " items");
		}
		for (RDMRepositoryItem curItem : itemList) {
			try {
				ManagedObjectType mo = getConverter().convertFromString(curItem.getXMLText());
				// When two items share a type and name, only the first reaches returnData.
				if (!returnData.contains(ManagedObjectFactory.managedObjectToSmartType(mo), mo.getName())) {
					// Created and modified dates come from the repository item and replace
					// whatever the XML held.
					mo.setCreated(TimeUtilities.DateToXMLGregorianCalendar(curItem.getCreationDate())); 
					mo.setModified(TimeUtilities.DateToXMLGregorianCalendar(curItem.getModifiedDate())); 

					// Handle the activated state. Note: do NOT use mo.isActive() since the flow may be active
					//  in the XML and the repository, in which case the latter would get overwritten with the former
					//  which may be stale. Rather get the activated state from the repository.
					if (mo instanceof FlowDefinition) {
						FlowDefinition flow = (FlowDefinition) mo;
						// The activation time is the item's modified date when active and null
						// otherwise. For example, an active item modified at a given instant
						// reports that instant as activated, even if its XML held another value.
						if (curItem.getIsActive()) {
							Calendar cal = TimeUtilities.getCurrentTime();
							cal.setTime(curItem.getModifiedDate());
							flow.setActivated(TimeUtilities.CalendarToXMLGregorianCalendar(cal));
						} else {
							flow.setActivated(null);
						}
					}
					
					returnData.add(mo);
				}
			} catch (Throwable t) {
				_logger.warn(t);
			}
		}
		if (_logger.isTraceEnabled()) {
			_logger.trace("Converted OMR data to XML for " + itemList.size() + " items");
		}
	}

}
