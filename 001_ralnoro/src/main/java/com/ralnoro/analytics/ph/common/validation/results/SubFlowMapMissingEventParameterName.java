/*
 * Validation result for a sub-flow map entry with no event parameter name. The value goes in the
 * last slot, and the event and variable slots are null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class SubFlowMapMissingEventParameterName extends
		InvalidSubFlowMapEntry {

	private static final long serialVersionUID = 1L;

	public SubFlowMapMissingEventParameterName(String flowName,
			String subFlowNodeName, String eventParameterName) {
		super(flowName, subFlowNodeName, null, null, eventParameterName);
	}
}
