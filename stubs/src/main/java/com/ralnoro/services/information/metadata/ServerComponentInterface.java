// Stand-in for the maker's server component metadata: a server and the authentication domains its logins belong to.
package com.ralnoro.services.information.metadata;

import java.util.List;

public interface ServerComponentInterface {
	String getName();

	/** The names of the authentication domains. */
	@SuppressWarnings("rawtypes")
	List getDomains();
}
