/*
 * Defines the read-only view of an activity: its name, its definition metadata and its
 * resource-to-system mappings; implementations must also be Serializable.
 */
package com.ralnoro.rtdm.implementation.activity;

import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ActivityResourceRequirementToSystemResourceMapType;

import java.io.Serializable;
import java.util.List;

public interface Activity extends Serializable {

	public String getName() ;

	public ActivityDefinition getMetadata();

	public List<ActivityResourceRequirementToSystemResourceMapType> getResourceMappings();

}
