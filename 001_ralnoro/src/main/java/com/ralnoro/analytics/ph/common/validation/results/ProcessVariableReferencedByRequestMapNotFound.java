/*
 * Validation result for a request map entry that refers to an undefined process variable. The
 * event and event parameter slots are null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ProcessVariableReferencedByRequestMapNotFound extends
		InvalidRequestMapEntry {

	private static final long serialVersionUID = 1L;

	public ProcessVariableReferencedByRequestMapNotFound(String flowName,
			String processVariableName) {
		super(flowName, null, null, processVariableName);
	}
}
