/*
 * Represents a JDBC library definition as a resource with no runtime behaviour: acquire returns
 * null, and release and test do nothing.
 */
package com.ralnoro.rtdm.implementation.resource;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.ResourceHandle;
import com.ralnoro.analytics.ph.common.jaxb.JDBCLibraryResource;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;

public class JDBCLibraryResourceRTDM extends Resource {

	private static final long serialVersionUID = -1341895920619859808L;

	public JDBCLibraryResourceRTDM(final JDBCLibraryResource metadata) {
		// Casting through Object lets this compile regardless of the static type relation;
		// metadata that is not a SystemResourceDefinitionType fails here with ClassCastException.
		super((SystemResourceDefinitionType) (Object) metadata);
	}

	@Override
	public ResourceHandle acquire() throws RTDMException {
		// no implementation
		return null;
	}

	@Override
	public void release(ResourceHandle rh) throws RTDMException {
		// no implementation
	}

	@Override
	public void test() throws RTDMException {
		// no implementation
	}

}
