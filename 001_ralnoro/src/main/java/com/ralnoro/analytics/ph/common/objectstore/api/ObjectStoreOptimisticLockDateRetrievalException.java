package com.ralnoro.analytics.ph.common.objectstore.api;

import com.ralnoro.analytics.ph.ResourceKey;
import com.ralnoro.rtdm.smartobj.serializable.RDMSmartType;

/**
 * Represents a problem with optimistic locking where it is no longer possible to
 * get the last modified date.
 */
public class ObjectStoreOptimisticLockDateRetrievalException extends ObjectStoreOptimisticLockException {

    private static final long serialVersionUID = 1L;


    /**
     * @param type of object locked
     * @param name of object locked
     * @param cause underlying cause
     */
    public ObjectStoreOptimisticLockDateRetrievalException(RDMSmartType type, String name, Throwable cause) {
        // Name comes before type in the arguments, and the cause is kept for the failed date
        // lookup.
        super(ResourceKey.ObjectStoreOptimisticLockDateRetrievalException,
                new Object[] {name, type},
                cause);
    }
}
