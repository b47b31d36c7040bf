/*
 * Validation result for a system resource definition that has no name.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class SystemResourceDefinitionMissingName extends
		InvalidSystemResourceDefinition {

	private static final long serialVersionUID = 1L;

	public SystemResourceDefinitionMissingName(String systemResourceName) {
		super(systemResourceName);
	}
}
