// Stand-in for the maker's property metadata: a name and its value.
package com.ralnoro.services.information.metadata;

public interface PropertyInterface {
	String getName();

	String getValue();
}
