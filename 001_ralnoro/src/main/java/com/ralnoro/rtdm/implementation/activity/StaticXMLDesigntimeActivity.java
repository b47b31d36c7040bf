package com.ralnoro.rtdm.implementation.activity;

import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodSummaryType;
import com.ralnoro.analytics.ph.common.jaxb.ObjectFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is an implementation of a design-time activity that only obtains
 * activity summary and detail information from the static activity
 * definition it was created with.
 * 
 */
public class StaticXMLDesigntimeActivity extends ActivityBase implements DesigntimeActivity {

	private static final long serialVersionUID = -2391954683548254325L;

	private final ObjectFactory _factory = new ObjectFactory();

	private final List<ActivityMethodSummaryType> _methodSummaries = new ArrayList<ActivityMethodSummaryType>();

	private final Map<String, ActivityMethodDefinitionType> _methods = new HashMap<String, ActivityMethodDefinitionType>();

	/**
	 * Create a new StaticXMLDesigntimeActivity instance.
	 * 
	 * @param metadata
	 *            input activity definition
	 */
	public StaticXMLDesigntimeActivity(final ActivityDefinition metadata) {
		super(metadata);

		// Methods with duplicate names overwrite each other in the map, yet each still adds its
		// own summary entry.
		for (final ActivityMethodDefinitionType method : metadata.getMethods()) {
			_methods.put(method.getName(), method);

			// Create a new summary from the definition.
			final ActivityMethodSummaryType methodSummary = _factory.createActivityMethodSummaryType();
			methodSummary.setName(method.getName());
			methodSummary.setDisplayName(method.getDisplayName());
			methodSummary.setDescription(method.getDescription());
			// The summary shares the method's property objects rather than copying them.
			methodSummary.getProperties().addAll(method.getProperties());
			_methodSummaries.add(methodSummary);
		}
	}

	@Override
	public ActivityMethodDefinitionType getMethodDetails(final ActivityDesignContext context, final String methodName) throws RTDMException {
		// Returns null for an unknown method name rather than throwing.
		return _methods.get(methodName);
	} // getMethodDetails

	@Override
	public List<ActivityMethodSummaryType> getMethodSummaries(final ActivityDesignContext context) throws RTDMException {
		// The internal list itself is returned, so a caller that modifies it changes every later
		// answer.
		return _methodSummaries;
	} // getMethodSummaries

	public boolean areResourcesRequiredAtDesigntime() {
		return false;
	}
} // class StaticXMLDesigntimeActivity
