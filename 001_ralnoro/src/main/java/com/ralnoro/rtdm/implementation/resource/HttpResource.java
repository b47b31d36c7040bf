/*
 * Adapts HTTP connection metadata to the pooled resource lifecycle: initializePool builds a single
 * HttpResourceHandle from the configured URI and connection properties, acquire(Object) hands that
 * same handle back to every caller, and releasePool shuts its connection manager down. The
 * no-argument acquire is unsupported, so callers must go through the pooled path.
 */
package com.ralnoro.rtdm.implementation.resource;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.ResourceHandle;
import com.ralnoro.analytics.ph.common.jaxb.HTTPConnectionResource;
import com.ralnoro.analytics.ph.common.jaxb.PropertyType;

import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * RTDM resource implementation for HTTP based connections.
 * 
 */
public class HttpResource extends Resource {
	private static final long serialVersionUID = -7356251117645709293L;
	private static final Logger _logger = LogManager.getLogger(HttpResource.class);

	public HttpResource(HTTPConnectionResource metadata) {
		super(metadata);
	}

	@Override
	public ResourceHandle acquire() throws RTDMException {
		throw new UnsupportedOperationException("HttpResource does not implement acquire()");
	}

	@Override
	public void release(ResourceHandle rh) throws RTDMException {
	}
	
	@Override
	public boolean isPooled() {
		return true;
	}
	
	@Override
	public Object initializePool() throws RTDMException {
		HTTPConnectionResource metadata = (HTTPConnectionResource) getMetadata();
		Properties connectionProperties = new Properties();
		// Each configured property is copied by name; a later duplicate name overwrites the
		// earlier value, and since Properties is a Hashtable, a null name or value raises
		// NullPointerException.
		for (final PropertyType property : metadata.getHTTPConnection().getConnectionProperties()) {
			connectionProperties.put(property.getName(), property.getValue());
		}
		return new HttpResourceHandle(this, this.getName(), metadata.getHTTPConnection().getURI(), connectionProperties);		
	}
	
	@Override
	public void releasePool(final Object poolObj) {
		HttpResourceHandle handle = (HttpResourceHandle) poolObj;
		handle.shutdown();
	}

	@Override
	public ResourceHandle acquire(Object pool) {	
		return (HttpResourceHandle) pool;
	}
}
