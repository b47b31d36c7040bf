/*
 * Concrete webservice connection form of the invalid-URI result. It passes the resource name, URI
 * and position straight to the abstract base.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public final class WebserviceConnectionResourceInvalidURI extends
		SystemResourceDefinitionInvalidURI {
	private static final long serialVersionUID = 5522325066683304197L;

	public WebserviceConnectionResourceInvalidURI(String systemResourceName,
			String uri, int position) {
		super(systemResourceName, uri, position);
	}
}
