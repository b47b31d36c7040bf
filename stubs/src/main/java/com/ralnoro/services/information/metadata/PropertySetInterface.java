// Stand-in for the maker's property set metadata.
package com.ralnoro.services.information.metadata;

import java.util.List;

public interface PropertySetInterface {
	/** {@link PropertyInterface}s. */
	@SuppressWarnings("rawtypes")
	List getSetProperties();
}
