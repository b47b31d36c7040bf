/*
 * Validation result for a request map entry with no event parameter name. The value fills the
 * event parameter slot, and the event and variable slots are null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class RequestMapMissingEventParameterName extends
		InvalidRequestMapEntry {

	private static final long serialVersionUID = 1L;
	
	public RequestMapMissingEventParameterName(String flowName, String eventParameterName) {
		super(flowName, null, eventParameterName, null);
	}
}
