package com.ralnoro.analytics.ph.common.objectstore.api;

import com.ralnoro.analytics.ph.ResourceKey;

/**
 * Represents an error where the user does not have permission for an operation
 */
public class ObjectStorePermissionsException extends ObjectStoreException {

    private static final long serialVersionUID = 1L;


    /**
     * @param operation that user does not have permission for
     */
    public ObjectStorePermissionsException(String operation) {
        // The operation name is the single message argument.
        super(ResourceKey.ObjectStorePermissionsException, new Object[] {operation});
    }
}
