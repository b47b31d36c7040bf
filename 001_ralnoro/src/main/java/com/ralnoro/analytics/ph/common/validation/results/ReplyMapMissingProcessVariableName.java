/*
 * Validation result for a reply map entry with no process variable name. The value goes in the
 * final process variable slot, and the event slots are null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ReplyMapMissingProcessVariableName extends InvalidReplyMapEntry {

	private static final long serialVersionUID = 1L;

	public ReplyMapMissingProcessVariableName(String flowName,
			String replyNodeName, String processVariableName) {
		super(flowName, replyNodeName, null, null, processVariableName);
	}
}
