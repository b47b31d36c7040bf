/*
 * Base for runtime resources built from a system resource definition. Subclasses choose between a
 * direct acquire/release pair and a pooled path: initializePool creates a shared pool object,
 * acquire(Object) hands out handles from it, and releasePool disposes of it. The pooled hooks
 * throw UnsupportedOperationException unless overridden.
 */
package com.ralnoro.rtdm.implementation.resource;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.ResourceHandle;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;

import java.io.Serializable;

public abstract class Resource implements Serializable {
	private final SystemResourceDefinitionType _metadata;

	protected Resource(final SystemResourceDefinitionType metadata) {
		_metadata = metadata;
	}

	public final String getName() {
		return _metadata.getName();
	}

	public final SystemResourceDefinitionType getMetadata() {
		return _metadata;
	}

	public abstract ResourceHandle acquire() throws RTDMException;

	public abstract void release(ResourceHandle rh) throws RTDMException;
	
	 public boolean isPooled() {
		return false;
	}

	public Object initializePool() throws RTDMException {
		throw new UnsupportedOperationException("Derived class of Resource does not support initializePool()");
	}
	
	public void releasePool(final Object poolObj) {
		throw new UnsupportedOperationException("Derived class of Resource does not support releasePool(Object)");
	}
	
	public ResourceHandle acquire(final Object pool)  {	
		throw new UnsupportedOperationException("Derived class of Resource does not support acquire(Object)");
	}

	/**
	 * initializePool runs outside the try, so if it fails nothing is released. Once it succeeds,
	 * the pool is released even when acquire or release throws, and release is skipped if acquire
	 * throws.
	 */
	public void test() throws RTDMException {
		Object pool = null;
		if (isPooled()) {
			pool = initializePool();
		} 
		ResourceHandle rh = null;
		try {
			if (isPooled()) {
				rh = acquire(pool);
			} else {
				rh = acquire();
			}
			release(rh);
		} finally {
			if (null != pool) {
				releasePool(pool);
			}		
		}
	}
}
