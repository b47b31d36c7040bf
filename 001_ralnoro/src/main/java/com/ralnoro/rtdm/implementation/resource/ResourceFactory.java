/*
 * Picks the Resource subclass matching the runtime type of a system resource definition, checking
 * web service, JDBC library, JDBC connection and HTTP definitions in that order.
 */
package com.ralnoro.rtdm.implementation.resource;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.common.jaxb.HTTPConnectionResource;
import com.ralnoro.analytics.ph.common.jaxb.JDBCConnectionResource;
import com.ralnoro.analytics.ph.common.jaxb.JDBCLibraryResource;
import com.ralnoro.analytics.ph.common.jaxb.SystemResourceDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.WSConnectionResource;

public class ResourceFactory {
	
	public Resource createResource(final SystemResourceDefinitionType metadata) {
		if (metadata instanceof WSConnectionResource) {
			return new WebserviceConnectionResource((WSConnectionResource) metadata);
		} else if ((Object) metadata instanceof JDBCLibraryResource) {
			return new JDBCLibraryResourceRTDM((JDBCLibraryResource) (Object) metadata);
		} else if (metadata instanceof JDBCConnectionResource) {
			return new JDBCConnectionResourceRTDM((JDBCConnectionResource) metadata);
		} else if (metadata instanceof HTTPConnectionResource) {
			return new HttpResource((HTTPConnectionResource) metadata);
		} else {
			// Any other type ends here; null metadata also reaches this branch, since every
			// instanceof test is false, and then fails with NullPointerException on getClass.
			throw new RDMAssertionException("Unknown SystemResource metadata: " + metadata.getClass().getName());
		}		
	}

}
