// Stand-in for the maker's browse result: a metadata object as a map of attributes and lists of associated objects' maps.
package com.ralnoro.services.information.browse;

import java.util.Map;

public interface BrowseMetadataInterface {
	String getName();

	@SuppressWarnings("rawtypes")
	Map getRawData();
}
