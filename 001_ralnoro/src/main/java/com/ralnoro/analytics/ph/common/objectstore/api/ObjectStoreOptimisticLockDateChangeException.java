package com.ralnoro.analytics.ph.common.objectstore.api;

import com.ralnoro.analytics.ph.ResourceKey;
import com.ralnoro.rtdm.smartobj.serializable.RDMSmartType;

/**
 * Represents a problem with optimistic locking where the last modified date
 * has been changed
 */
public class ObjectStoreOptimisticLockDateChangeException extends ObjectStoreOptimisticLockException {

    private static final long serialVersionUID = 1L;


    /**
     * @param type of object locked
     * @param name of object locked
     */
    public ObjectStoreOptimisticLockDateChangeException(RDMSmartType type, String name) {
        // Arguments are name, then type, which is the reverse of the parameter order.
        super(ResourceKey.ObjectStoreOptimisticLockDateChangeException,
                new Object[] {name, type}
        );
    }
}
