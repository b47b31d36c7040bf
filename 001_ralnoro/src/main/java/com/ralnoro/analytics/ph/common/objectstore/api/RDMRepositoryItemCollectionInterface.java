package com.ralnoro.analytics.ph.common.objectstore.api;

import com.ralnoro.analytics.ph.common.jaxb.ManagedObjectType;
import com.ralnoro.rtdm.smartobj.serializable.RDMSmartType;

/**
 * Interface to a collection of RTDM Repository objects.
 * Typically used to return objects from RDMRepositoryInterface <code>get</code> API call.
 * 
 * @see RDMRepositoryInterface
 */
public interface RDMRepositoryItemCollectionInterface {

    /**
     * Add an object into collection
     * @param managedObject object
     */
    public boolean add(ManagedObjectType managedObject);

    /**
     * Membership is decided by type and name, not by object identity.
     */
    public boolean contains(RDMSmartType type, String name);
}
