/*
 * Adds no state of its own and hands the activity, method and parameter names to its parent
 * unchanged.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class MultipleDefaultValuesForNonArrayActivityMethodParameterDefinition
		extends InvalidActivityMethodParameterDefinition {
	private static final long serialVersionUID = 1L;

	public MultipleDefaultValuesForNonArrayActivityMethodParameterDefinition(String activityName, String methodName,
			String parameterName) {
		super(activityName, methodName, parameterName);
	}
}
