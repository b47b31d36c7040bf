/*
 * Validation result for a system resource name that more than one definition uses.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class SystemResourceDefinitionNotUniqueByName extends
		InvalidSystemResourceDefinition {

	private static final long serialVersionUID = 1L;

	public SystemResourceDefinitionNotUniqueByName(String systemResourceName) {
		super(systemResourceName);
	}
}
