package com.ralnoro.analytics.ph.common.objectstore.impl;

import com.ralnoro.analytics.ph.common.jaxb.ManagedObjectType;
import com.ralnoro.analytics.ph.common.objectstore.api.RDMRepositoryItemCollectionInterface;
import com.ralnoro.analytics.ph.common.util.ManagedObjectFactory;
import com.ralnoro.rtdm.smartobj.serializable.RDMSmartType;

import java.util.ArrayList;

/**
 * Simple implementation of a list making certain guarantees
 * 
 *
 */
public class RDMRepositoryItemList extends ArrayList<ManagedObjectType> implements RDMRepositoryItemCollectionInterface {
	/**
	 * Unique ID for serialization multiversion support.
	 */
	static final long serialVersionUID = -1L;

	/**
	 * Adds a single instance to the list.
	 * 
	 * @param data
	 *            the data to be added to the list.
	 */
	@Override
	public boolean add(ManagedObjectType data) {
		return super.add(data);
	}

	/**
	 * Returns true if present.
	 * 
	 * @param type
	 *            the type
	 * @param name
	 *            the name
	 * @return true if there
	 */
	@Override
	public boolean contains(RDMSmartType type, String name) {
		// Matching is on both the smart type and the name. The same name under a different type is
		// reported as absent.
		return (null != get(type, name));
	}

	/**
	 * Finds the information about a type within a list.
	 * 
	 * @param type
	 *            the type of the element to find
	 * @param name
	 *            the name of the element to find
	 * @return the information
	 */
	public ManagedObjectType get(RDMSmartType type, String name) {
		// This is a linear scan that returns the first match, so with duplicates an earlier entry
		// wins.
		for (ManagedObjectType curEntry : this) {
			RDMSmartType curType = ManagedObjectFactory.managedObjectToSmartType(curEntry);
			// A null entry name, or a null name argument when a matching-type entry exists, throws
			// NullPointerException. A null type argument only causes no match.
			if (curEntry.getName().equals(name) && curType.equals(type)) {
				return curEntry;
			}
		}
		return null;
	}

	/**
	 * A simplistic test. We use the name and the object class to see if they are equivalent.
	 */
	@Override
	public boolean contains(Object obj) {
		// Unlike ArrayList.contains, equality here is name plus exact runtime class, not equals().
		// A non-ManagedObjectType argument throws ClassCastException, and a null argument throws
		// NullPointerException.
		ManagedObjectType mo = (ManagedObjectType) obj;
		for (ManagedObjectType curEntry : this) {
			if (curEntry.getName().equals(mo.getName()) && curEntry.getClass().equals(mo.getClass())) {
				return true;
			}
		}
		return false;
	}
}
