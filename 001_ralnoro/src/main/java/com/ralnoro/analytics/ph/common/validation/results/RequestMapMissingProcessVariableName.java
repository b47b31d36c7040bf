/*
 * Validation result for a request map entry with no process variable name. Only the flow and the
 * last slot are set.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class RequestMapMissingProcessVariableName extends
		InvalidRequestMapEntry {

	private static final long serialVersionUID = 1L;

	public RequestMapMissingProcessVariableName(String flowName, String processVariableName) {
		super(flowName, null, null, processVariableName);
	}
}
