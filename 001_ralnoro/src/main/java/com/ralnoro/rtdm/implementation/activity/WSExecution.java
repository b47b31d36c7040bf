package com.ralnoro.rtdm.implementation.activity;

import com.ralnoro.analytics.ph.RDMAssertionException;
import com.ralnoro.analytics.ph.RTDMException;
import com.ralnoro.analytics.ph.common.ResourceHandle;
import com.ralnoro.analytics.ph.common.Variable;
import com.ralnoro.analytics.ph.common.VariableList;
import com.ralnoro.analytics.ph.common.jaxb.ActivityDefinition;
import com.ralnoro.analytics.ph.common.jaxb.DataTypes;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Request;
import com.ralnoro.analytics.ph.rt.act.webservice.client.soa.wsdl.Response;
import com.ralnoro.rtdm.implementation.resource.WSClient;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * This class is an implementation of the WebServiceExecute activity. It performs the
 * runtime dispatch of requests to an external web service provider.
 * 
 */
public class WSExecution extends ExecutableActivity {

	/**
	 * Serialization ID
	 */
	private static final long serialVersionUID = 1502133064680131286L;

	/**
	 * This must match the requirement name in the activity's resource mappings, as in WSDesign.
	 */
	private static String RESOURCE_REQUIREMENT_NAME = "wsConnectionResource";

	/**
	 * Create a new WSExecution from Activity definition.
	 * 
	 * @param metadata
	 *            input activity metadata
	 */
	public WSExecution(final ActivityDefinition metadata) {
		super(metadata);
	}

	@Override
	public void execute(final ActivityExecutionContext context) throws RTDMException {
		// create a new WS request
		final Request request = createRequest(context);
		// submit WS request
		final Response response = request.submit();
		// If there is no response from the web service:
		// 1. if there is no output parameters in the context, meaning the
		// payload of response is ignored, we accept this condition;
		// 2. otherwise, we have to throw a runtime exception here.
		if (response == null) {
			// A missing response is accepted only when no outputs are expected.
			if (context.getOutputParameters().size() == 0) {
				return;
			}
			throw new RTDMException("No payload returned from web service.");
		}
		// parse response
		parseResponse(context, response);
	}

	/**
	 * @param context
	 *            execution context
	 * @return
	 *         a ps.rtdm soa wsdlUtils request object generated from execution context
	 * @throws RTDMException
	 */
	protected final Request createRequest(final ActivityExecutionContext context) throws RTDMException {

		// The client is closed when the try block exits, so the request must not depend on the
		// client staying open after it is returned.
		try(WSClient wsClient = this.getWSClient(context)){
		final Request request = wsClient.createRequest(context.getActivityMethodName());
		// Input parameter names are used as the XPath into the request payload.
		addInputVariables(context, context.getInputParameters(), request);

		return request;
		} catch (final RTDMException e) {
			e.addContext(context.toString());
			throw e;
		} catch (final Exception e) {
			throw new RTDMException(e, context.toString());
		}

	}

	private WSClient getWSClient(final ActivityExecutionContext context) throws RTDMException {
		if (context == null) {
			throw new RDMAssertionException("Null context passed to activity " + getName());
		}
		final ResourceHandle resourceHandle = context.getRTDMObjectFactory().resourceAcquireViaMapping(RESOURCE_REQUIREMENT_NAME,
				getMetadata().getActivityResourceRequirementToSystemResourceMappings());
		if (resourceHandle == null) {
			throw new RDMAssertionException("Resource mapped to " + RESOURCE_REQUIREMENT_NAME + " not found in activity " + getName());
		}
		if (!(resourceHandle instanceof WSClient)) {
			throw new RDMAssertionException("Resource requirement " + RESOURCE_REQUIREMENT_NAME + " is not mapped to WebserviceConnection in activity "
					+ getName());
		}
		return (WSClient) resourceHandle;
	}

	/**
	 * Add the input parameters to the ps.rtdm soa request object.
	 * 
	 * @param context
	 *            the current execution context
	 * @param list
	 *            a list of input parameters
	 * @param request
	 *            a request object of ps.rtdm.soa
	 */
	protected void addInputVariables(final ActivityExecutionContext context, final VariableList list, final Request request) {
		try {
			final Iterator<String> it = list.keyIterator();
			while (it.hasNext()) {
				final String name = it.next();
				final Variable param = list.findReference(name);

				final String xpath = param.getName();
				// Parameters with an empty or null name have no path and are skipped.
				if ((xpath == null) || (xpath.length() == 0)) {
					continue;
				}

				final DataTypes type = param.getType();
				// Types other than the five handled here are silently ignored.
				final Object value = param.getValue();
				if (type.equals(DataTypes.STRING)) {
					if (param.isArray()) {
						@SuppressWarnings("unchecked")
						final
						List<String> valueList = (List<String>) value;
						// An array parameter whose value is null throws here and is rethrown as an
						// RTDMException.
						final String[] sArray = valueList.toArray(new String[0]);
						request.update(xpath, sArray);
					} else {
						request.update(xpath, (String) value);
					}

				} else if (type.equals(DataTypes.INT)) {
					if (param.isArray()) {
						@SuppressWarnings("unchecked")
						final
						List<Long> valueList = (List<Long>) value;
						final Long[] lArray = valueList.toArray(new Long[0]);
						request.update(xpath, lArray);
					} else {
						request.update(xpath, (Long) value);
					}
				} else if (type.equals(DataTypes.FLOAT)) {
					if (param.isArray()) {
						@SuppressWarnings("unchecked")
						final
						List<Double> valueList = (List<Double>) value;
						final Double[] dArray = valueList.toArray(new Double[0]);
						request.update(xpath, dArray);
					} else {
						request.update(xpath, (Double) value);
					}
				} else if (type.equals(DataTypes.BOOLEAN)) {
					if (param.isArray()) {
						@SuppressWarnings("unchecked")
						final
						List<Boolean> valueList = (List<Boolean>) value;
						final Boolean[] bArray = valueList.toArray(new Boolean[0]);
						request.update(xpath, bArray);
					} else {
						request.update(xpath, (Boolean) value);
					}
				} else if (type.equals(DataTypes.DATETIME)) {
					if (param.isArray()) {
						@SuppressWarnings("unchecked")
						final
						List<Calendar> valueList = (List<Calendar>) value;
						final Calendar[] cArray = valueList.toArray(new Calendar[0]);
						request.update(xpath, cArray);
					} else {
						request.update(xpath, (Calendar) value);
					}
				}
			}
		} catch (final RTDMException e) {
			e.addContext(context.toString());
			throw e;
		} catch (final Exception e) {
			throw new RTDMException(e, context.toString());
		}
	}

	/**
	 * Parse response and setup parameters.
	 * 
	 * @param context
	 *            the current execution context
	 * @param response
	 *            a response object from ps.rtdm.soa
	 * 
	 */
	protected void parseResponse(final ActivityExecutionContext context, final Response response) {
		try {
			final Iterator<String> it = context.getOutputParameters().keyIterator();
			while (it.hasNext()) {
				final String name = it.next();
				// The output variable is updated in place through the reference taken from the
				// context.
				final Variable param = context.getOutputParameters().findReference(name);

				final String xpath = param.getName();
				// Outputs without a name cannot be located in the response, so they are left
				// unchanged.
				if ((xpath == null) || (xpath.length() == 0)) {
					continue;
				}

				final DataTypes type = param.getType();
				// Each output's declared type selects the response getter; unhandled types keep
				// their previous value.
				if (type.equals(DataTypes.STRING)) {
					if (param.isArray()) {
						param.setValueFromTypedObject(response.getStringArray(xpath));
					} else {
						param.setValueFromTypedObject(response.getString(xpath));
					}

				} else if (type.equals(DataTypes.INT)) {
					if (param.isArray()) {
						param.setValueFromTypedObject(response.getLongArray(xpath));
					} else {
						param.setValueFromTypedObject(response.getLong(xpath));
					}
				} else if (type.equals(DataTypes.FLOAT)) {
					if (param.isArray()) {
						param.setValueFromTypedObject(response.getDoubleArray(xpath));
					} else {
						param.setValueFromTypedObject(response.getDouble(xpath));
					}
				} else if (type.equals(DataTypes.BOOLEAN)) {
					if (param.isArray()) {
						param.setValueFromTypedObject(response.getBooleanArray(xpath));
					} else {
						param.setValueFromTypedObject(response.getBoolean(xpath));
					}
				} else if (type.equals(DataTypes.DATETIME)) {
					if (param.isArray()) {
						param.setValueFromTypedObject(response.getCalendarArray(xpath));
					} else {
						param.setValueFromTypedObject(response.getCalendar(xpath));
					}

				}
			}
		} catch (final RTDMException e) {
			e.addContext(context.toString());
			throw e;
		} catch (final Exception e) {
			throw new RTDMException(e, context.toString());
		}
	}

} // class WSExecution
