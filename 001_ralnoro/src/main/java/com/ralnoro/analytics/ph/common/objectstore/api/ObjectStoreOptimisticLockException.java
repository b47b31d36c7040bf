package com.ralnoro.analytics.ph.common.objectstore.api;

import com.ralnoro.analytics.ph.ResourceKey;

/**
 * Superclass of various optimistic locking failures.
 */
abstract public class ObjectStoreOptimisticLockException extends ObjectStoreException {

    private static final long serialVersionUID = 1L;


    /**
     * @param resourceKey a resource key describing the exception
     * @param msgArgs message arguments to be substituted into the specified resource
     */
    protected ObjectStoreOptimisticLockException(ResourceKey resourceKey, Object[] msgArgs) {
        super(resourceKey, msgArgs);
    }

    protected ObjectStoreOptimisticLockException(ResourceKey resourceKey, Object[] msgArgs, Throwable cause) {
        super(resourceKey, msgArgs, cause);
    }

}
