package com.ralnoro.analytics.ph.common.validation.results;

/**
 * 
 *         A JDBC connection resource must provide a URI.
 * 
 */

public final class JdbcConnectionResourceMissingServerURI extends SystemResourceDefinitionMissingURI {
	private static final long serialVersionUID = 2728491039343270427L;

	/**
	 * Only the resource name is passed on, because there is no URI to report.
	 */
	public JdbcConnectionResourceMissingServerURI(String systemResourceName) {
		super(systemResourceName);
	}
}
