/*
 * Validation result for an activity resource map entry that names a resource requirement which
 * cannot be found. The system resource argument of the parent is null.
 */
package com.ralnoro.analytics.ph.common.validation.results;

public class ResourceRequirementReferencedByActivityResourceMapNotFound
		extends InvalidActivityResourceMapEntry {

	private static final long serialVersionUID = 1L;

	public ResourceRequirementReferencedByActivityResourceMapNotFound(
			String activityName, String resourceRequirementName) {
		super(activityName, resourceRequirementName, null);
	}

}
