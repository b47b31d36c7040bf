/*
 * Validation result for a reply map entry with no event parameter name. The value goes in the
 * event parameter slot, and the event and variable slots are null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ReplyMapMissingEventParameterName extends InvalidReplyMapEntry {

	private static final long serialVersionUID = 1L;

	public ReplyMapMissingEventParameterName(String flowName,
			String replyNodeName, String eventParameterName) {
		super(flowName, replyNodeName, null, eventParameterName, null);
	}
}
