// Stand-in for the maker's software component metadata: its property sets and the servers it is deployed on.
package com.ralnoro.services.information.metadata;

import java.util.List;

public interface SoftwareComponentInterface {
	/** {@link PropertySetInterface}s. */
	@SuppressWarnings("rawtypes")
	List getPropertySets();

	/** {@link OMRServer}s. */
	@SuppressWarnings("rawtypes")
	List getDeployedComponents();
}
