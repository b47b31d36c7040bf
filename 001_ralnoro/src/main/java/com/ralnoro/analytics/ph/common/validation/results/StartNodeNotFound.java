/*
 * Validation result for a fault path whose start node cannot be found; all four names are passed
 * through unchanged.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class StartNodeNotFound extends InvalidFaultPathStartNode {

	private static final long serialVersionUID = 1L;

	public StartNodeNotFound(String flowName, String nodeName,
			String faultPathName, String startNodeName) {
		super(flowName, nodeName, faultPathName, startNodeName);
	}
}
