/*
 * Implements Activity by reading everything from one ActivityDefinition kept in _metadata, which
 * subclasses may replace through setMetadata. The final getters pass straight through to that
 * definition, and the parameter lookups first find a method by name, then return its input or
 * output parameter list.
 */
package com.ralnoro.rtdm.implementation.activity;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.ActivityResourceRequirementToSystemResourceMapType;
import com.ralnoro.analytics.ph.common.jaxb.ActivityResourceRequirementType;
import com.ralnoro.analytics.ph.common.jaxb.ParameterDefinitionType;

import java.util.List;

public abstract class  ActivityBase implements Activity
{
	private static final long serialVersionUID = -9052028861287068480L;
	/**
	 * Not final so that setMetadata can swap it; if it is null, the getters that read from it
	 * throw NullPointerException.
	 */
	private ActivityDefinition _metadata;

	public ActivityBase(ActivityDefinition metadata) {
		_metadata = metadata;
	}

	protected void setMetadata(ActivityDefinition metadata) {
		_metadata = metadata;
	}
	
	@Override
	public final String getName() {
		return _metadata.getName();
	}
	@Override
	public final ActivityDefinition getMetadata() { return _metadata; }
	
	@Override
	public final List<ActivityResourceRequirementToSystemResourceMapType> getResourceMappings() {
		return _metadata.getActivityResourceRequirementToSystemResourceMappings();
	}

	public final List<ActivityResourceRequirementType> getResourceRequirements() {
		return _metadata.getActivityResourceRequirements();
	}

	/**
	 * Compares names case-insensitively in list order, so with duplicate names the first match
	 * wins; if nothing matches, it throws RTDMException naming both the method and the activity.
	 */
	private ActivityMethodDefinitionType getMethod(String name) {
		for (ActivityMethodDefinitionType curMethod: _metadata.getMethods()) {
			if (name.equalsIgnoreCase(curMethod.getName())) return curMethod;
		}
		throw new RTDMException("Method \"" + name + "\" not found in Activity \"" + getName() + "\".");
	}
	public List<ParameterDefinitionType> getInputParameters(String methodName) {
		return getMethod(methodName).getInputParameters();
	}
	public List<ParameterDefinitionType> getOutputParameters(String methodName) {
		return getMethod(methodName).getOutputParameters();
	}

}
