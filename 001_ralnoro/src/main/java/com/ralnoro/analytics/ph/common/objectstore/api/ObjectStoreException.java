/*
 * Base exception for object store errors, built from a resource key with optional message
 * arguments and an optional cause. Each constructor passes ObjectStoreException.class to the
 * localizable superclass, so subclasses built through these constructors pass this class too, not
 * their own.
 */
package com.ralnoro.analytics.ph.common.objectstore.api;

import com.ralnoro.analytics.ph.RTDMLocalizableException;
import com.ralnoro.analytics.ph.ResourceKey;

public class ObjectStoreException extends RTDMLocalizableException {

	private static final long serialVersionUID = 1L;


	public ObjectStoreException(ResourceKey resourceKey) {
		super(ObjectStoreException.class, resourceKey);
	}

	public ObjectStoreException(ResourceKey resourceKey, Object[] msgArgs) {
		super(ObjectStoreException.class, resourceKey, msgArgs);
	}

	public ObjectStoreException(ResourceKey resourceKey, Throwable cause) {
		super(ObjectStoreException.class, resourceKey, cause);
	}

	public ObjectStoreException(ResourceKey resourceKey, Object[] msgArgs, Throwable cause) {
		super(ObjectStoreException.class, resourceKey, msgArgs, cause);
	}
}
