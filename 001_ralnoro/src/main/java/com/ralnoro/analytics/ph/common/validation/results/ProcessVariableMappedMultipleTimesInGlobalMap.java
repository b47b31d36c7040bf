/*
 * Validation result for a process variable mapped more than once in a global map. The flow and
 * variable names are set, and the middle parent argument is null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ProcessVariableMappedMultipleTimesInGlobalMap extends
		InvalidGlobalMapEntry {

	private static final long serialVersionUID = 1L;

	public ProcessVariableMappedMultipleTimesInGlobalMap(String flowName,
			String processVariableName) {
		super(flowName, null, processVariableName);
	}
}
