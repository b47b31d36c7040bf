// Stand-in for the maker's logical server metadata: a named server group a connection factory connects to.
package com.ralnoro.services.information.metadata;

public interface LogicalServerInterface {
	String getName();
}
