// Stand-in for the maker's server component metadata object (attributes Domains, SourceConnections).
package com.ralnoro.services.information.metadata;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class OMRServer extends Metadata implements ServerComponentInterface {
	public OMRServer(String name, Map<String, String> attributes, Collection<Metadata> store) {
		super("ServerComponent", name, attributes, store);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public List getDomains() {
		return names("Domains");
	}

	/** The {@link OMRTCPIPConnection}s the server listens on. */
	@SuppressWarnings("rawtypes")
	public List getSourceConnections() {
		return associated("SourceConnections");
	}
}
