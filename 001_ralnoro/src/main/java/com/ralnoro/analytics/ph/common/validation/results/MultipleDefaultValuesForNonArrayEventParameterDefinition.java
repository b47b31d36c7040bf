/*
 * Carries only the event and parameter names, so its message parameters are exactly those two, in
 * that order.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class MultipleDefaultValuesForNonArrayEventParameterDefinition extends InvalidEventParameterDefinition {
	private static final long serialVersionUID = 1L;

	public MultipleDefaultValuesForNonArrayEventParameterDefinition(String eventName, String parameterName) {
		super(eventName, parameterName);
	}
}
