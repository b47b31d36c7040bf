/*
 * Validation result for a process variable mapped more than once in a request map. The event and
 * event parameter slots of the parent are left null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ProcessVariableMappedMultipleTimesInRequestMap extends
		InvalidRequestMapEntry {

	private static final long serialVersionUID = 1L;

	public ProcessVariableMappedMultipleTimesInRequestMap(String flowName,
			String processVariableName) {
		super(flowName, null, null, processVariableName);
	}
}
