/*
 * Validation result for an activity resource map entry that names an unknown system resource. The
 * resource requirement argument is null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class SystemResourceReferencedByActivityResourceMapNotFound extends
		InvalidActivityResourceMapEntry {

	private static final long serialVersionUID = 1L;

	public SystemResourceReferencedByActivityResourceMapNotFound(
			String activityName, String systemResourceName) {
		super(activityName, null, systemResourceName);
	}

}
