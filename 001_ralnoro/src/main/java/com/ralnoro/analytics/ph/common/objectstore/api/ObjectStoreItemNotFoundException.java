package com.ralnoro.analytics.ph.common.objectstore.api;

import com.ralnoro.analytics.ph.ResourceKey;
import com.ralnoro.rtdm.smartobj.serializable.RDMSmartType;

/**
 * Represents an error where a requested item doesn't exist in the Repository
 */
public class ObjectStoreItemNotFoundException extends ObjectStoreException {

    private static final long serialVersionUID = 1L;


    /**
     * @param type of object not found
     * @param name of object not found
     */
    public ObjectStoreItemNotFoundException(RDMSmartType type, String name) {
        // Arguments are ordered name, then type, which is the reverse of the constructor
        // parameters.
        super(ResourceKey.ObjectStoreItemNotFoundException,
                new Object[] {name, type}
        );
    }
    
}
