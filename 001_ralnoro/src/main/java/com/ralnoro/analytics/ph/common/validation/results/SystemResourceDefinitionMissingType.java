/*
 * Validation result for a system resource definition that has no type.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class SystemResourceDefinitionMissingType extends
		InvalidSystemResourceDefinition {

	private static final long serialVersionUID = 1L;

	public SystemResourceDefinitionMissingType(String systemResourceName) {
		super(systemResourceName);
	}
}
