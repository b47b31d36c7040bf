package com.ralnoro.rtdm.implementation.activity;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.ResourceHandle;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodDefinitionType;
import com.ralnoro.analytics.ph.common.jaxb.ActivityMethodSummaryType;
import com.ralnoro.rtdm.implementation.resource.WSClient;

import java.util.List;

/**
 * This class is an implementation of the WebServiceDesign activity. It performs
 * the design-time activity definition of an activity that performs runtime
 * webservice requests as an external user provides.
 * 
 */
public class WSDesign extends ActivityBase implements DesigntimeActivity {

	/**
	 * Serialization ID
	 */
	private static final long serialVersionUID = 4343600576146226664L;

	/**
	 * This must match the resource requirement name used in the activity's resource mappings.
	 */
	private static String RESOURCE_REQUIREMENT_NAME = "wsConnectionResource";

	/**
	 * Create a new WSDesign from Activity definition.
	 * 
	 * @param metadata
	 *            input activity metadata
	 */
	public WSDesign(final ActivityDefinition metadata) {
		super(metadata);
	}

	/**
	 * Called during design to return the definition of a method.
	 * 
	 * @param context
	 *            service context
	 * @param methodName
	 *            name of method for which to get details
	 * @return
	 *         method definition
	 * @throws RTDMException
	 */
	@Override
	public ActivityMethodDefinitionType getMethodDetails(final ActivityDesignContext context, final String methodName) throws RTDMException {
		// A resource is acquired on every design call; it is never closed here.
		final WSClient wsClient = getWSClient(context);
		return wsClient.getMethodDetails(methodName);
	}

	/**
	 * Called during design to return a list of method summaries.
	 * 
	 * @param context
	 *            service context
	 * @return
	 *         a list of method summaries
	 * @throws RTDMException
	 */
	@Override
	public List<ActivityMethodSummaryType> getMethodSummaries(final ActivityDesignContext context) throws RTDMException {
		final WSClient wsClient = getWSClient(context);
		return wsClient.getMethodSummaries();
	}

	protected WSClient getWSClient(final ActivityDesignContext context) throws RTDMException {
		if (context == null) {
			throw new RDMAssertionException("Null context passed to activity " + getName());
		}
		// Resolves the requirement name through this activity's mapping to a system resource.
		final ResourceHandle resourceHandle = context.getRTDMObjectFactory().resourceAcquireViaMapping(RESOURCE_REQUIREMENT_NAME,
				getMetadata().getActivityResourceRequirementToSystemResourceMappings());
		if (resourceHandle == null) {
			throw new RDMAssertionException("Resource mapped to " + RESOURCE_REQUIREMENT_NAME + " not found in activity " + getName());
		}
		// The mapped resource must be a web-service connection; any other resource type is
		// rejected.
		if (!(resourceHandle instanceof WSClient)) {
			throw new RDMAssertionException("Resource requirement " + RESOURCE_REQUIREMENT_NAME + " is not mapped to WebserviceConnection in activity "
					+ getName());
		}
		return (WSClient) resourceHandle;
	}

} // class WSDesign
