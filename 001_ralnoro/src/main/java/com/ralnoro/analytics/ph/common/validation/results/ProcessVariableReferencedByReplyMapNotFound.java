/*
 * Validation result for a reply map entry that names an undefined process variable. The event and
 * event parameter slots are null, and the variable goes in the last slot.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ProcessVariableReferencedByReplyMapNotFound extends
		InvalidReplyMapEntry {

	private static final long serialVersionUID = 1L;

	public ProcessVariableReferencedByReplyMapNotFound(String flowName,
			String replyNodeName, String processVariableName) {
		super(flowName, replyNodeName, null, null, processVariableName);
	}
}
