/*
 * Abstract base for system resource definitions that lack a URI; concrete resource kinds extend it
 * and add no state.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public abstract class SystemResourceDefinitionMissingURI extends
		InvalidSystemResourceDefinition {
	private static final long serialVersionUID = 6760825959486613786L;

	public SystemResourceDefinitionMissingURI(String systemResourceName) {
		super(systemResourceName);
	}
}
