// Stand-in for the maker's logical server metadata object (a workspace server here).
package com.ralnoro.services.information.metadata;

import java.util.Collection;
import java.util.Map;

public class LogicalServer extends Metadata implements LogicalServerInterface {
	public LogicalServer(String name, Map<String, String> attributes, Collection<Metadata> store) {
		super("LogicalServer", name, attributes, store);
	}
}
