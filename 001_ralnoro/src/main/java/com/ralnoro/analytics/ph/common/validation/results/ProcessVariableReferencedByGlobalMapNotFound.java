/*
 * Validation result for a global map entry that points at an undefined process variable; the
 * parent's middle argument is null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ProcessVariableReferencedByGlobalMapNotFound extends
		InvalidGlobalMapEntry {

	private static final long serialVersionUID = 1L;

	public ProcessVariableReferencedByGlobalMapNotFound(String flowName,
			String processVariableName) {
		super(flowName, null, processVariableName);
	}
}
