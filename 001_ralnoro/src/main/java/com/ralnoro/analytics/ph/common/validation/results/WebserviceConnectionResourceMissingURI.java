/*
 * Concrete webservice connection form of the missing-URI result; it forwards only the resource
 * name.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public final class WebserviceConnectionResourceMissingURI extends
		SystemResourceDefinitionMissingURI {
	private static final long serialVersionUID = -1230834098679695430L;

	public WebserviceConnectionResourceMissingURI(String systemResourceName) {
		super(systemResourceName);
	}
}
