package com.ralnoro.analytics.ph.common.validation.results;

/**
 * 
 *         A JDBC connection resource must provide a server URI, and that URI
 *         must be syntactically correct
 * 
 */

public final class JdbcConnectionResourceInvalidServerURI extends SystemResourceDefinitionInvalidURI {
	private static final long serialVersionUID = 4448997937848950902L;

	/**
	 * The URI and position are handled by the parent URI result; this class adds no values of its
	 * own.
	 */
	public JdbcConnectionResourceInvalidServerURI(String systemResourceName, String uri, int position) {
		super(systemResourceName, uri, position);
	}
}
